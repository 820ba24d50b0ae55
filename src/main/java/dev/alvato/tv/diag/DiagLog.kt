/*
 * Keeps a bounded in-memory log of recent lines, each timestamped, scrubbed of tokens before it is
 * stored, and mirrored to logcat. The i, w and e methods all feed add, which appends and then
 * trims the list to CAP from the front; recent, pages and buildReportText read it back to form a
 * support report that can be split into chunks. currentScreen holds the last name passed to
 * setScreen and appears in the report. installCrashHandler routes uncaught exceptions through e
 * before handing them to whatever handler was installed before it.
 */
package dev.alvato.tv.diag

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

/**
 * In-memory ring of the last [CAP] log lines, scrubbed of tokens and mirrored
 * to Android logcat.
 */
object DiagLog {
    /**
     * Copy-on-write lets recent read a snapshot without locking while other threads keep adding
     * lines.
     */
    private val lines = CopyOnWriteArrayList<String>()
    private const val CAP = 48
    /**
     * SimpleDateFormat is not thread-safe, so add formats only inside a synchronized block on this
     * instance.
     */
    private val tsFmt = SimpleDateFormat("HH:mm:ss", Locale.US)

    /**
     * Volatile so a thread that reads the screen, such as the crash handler's, sees the latest
     * value set from another thread.
     */
    @Volatile
    var currentScreen: String = "boot"
        private set

    fun setScreen(name: String) {
        currentScreen = name
        w("nav", "screen=$name")
    }

    fun i(tag: String, msg: String) = add("I", tag, msg)

    fun w(tag: String, msg: String) = add("W", tag, msg)

    fun e(tag: String, msg: String, t: Throwable? = null) {
        val ex = t?.let { " | ${it.javaClass.simpleName}: ${it.message}" } ?: ""
        add("E", tag, msg + ex)
        // Only this logcat call carries the stack trace; add has already logged the scrubbed
        // message with the exception's class and message appended.
        t?.let { runCatching { Log.e("FG/$tag", scrub(msg), it) } }
    }

    /** Last N lines. */
    fun recent(n: Int = 30): List<String> = lines.takeLast(n)

    /**
     * Split [full] into at most three chunks of [cap] chars, each prefixed
     * with an `FG n/N` marker; text that fits in one chunk is returned as is.
     */
    fun pages(full: String, cap: Int = 900): List<String> {
        if (full.length <= cap) return listOf(full)
        val chunks = mutableListOf<String>()
        var pos = 0
        // With cap 900, a 3000-char string yields chunks of 900, 900 and 900 and stops at three,
        // so its last 300 chars are not returned; each chunk then gets an "FG 1/3" style header.
        while (pos < full.length && chunks.size < 3) {
            val end = (pos + cap).coerceAtMost(full.length)
            chunks.add(full.substring(pos, end))
            pos = end
        }
        val total = chunks.size
        return chunks.mapIndexed { i, chunk ->
            "FG ${i + 1}/$total\n$chunk"
        }
    }

    /** Redact tokens/auth headers from a string. */
    fun scrub(s: String): String {
        var out = s
        // Each pattern keeps group 1, the key and separator, and replaces only the value after it
        // with three asterisks.
        out = Pattern.compile("(?i)([?&]X-Plex-Token=)[^&\\s\"']+").matcher(out).replaceAll("$1***")
        out = Pattern.compile("(?i)(X-Plex-Token[\"'\\s:=]+)[^\\s\"',}&]+").matcher(out).replaceAll("$1***")
        out = Pattern.compile("(?i)(access[_-]?token[\"'\\s:=]+)[^\\s\"',}&]+").matcher(out).replaceAll("$1***")
        out = Pattern.compile("(?i)(auth[_-]?token[\"'\\s:=]+)[^\\s\"',}&]+").matcher(out).replaceAll("$1***")
        out = Pattern.compile("(https?://[^\\s\"']*[?&](?:X-Plex-Token|token)=)[^&\\s\"']+", Pattern.CASE_INSENSITIVE)
            .matcher(out).replaceAll("$1***")
        // Catches any remaining token= value of 16 or more token-like characters that the
        // key-specific patterns did not cover.
        out = Pattern.compile("(?i)(token=)[A-Za-z0-9._\\-]{16,}").matcher(out).replaceAll("$1***")
        return out
    }

    fun installCrashHandler() {
        // The previous handler is kept so it still runs after the crash is logged.
        val prev = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            runCatching { e("crash", "uncaught on ${thread.name}", ex) }
            prev?.uncaughtException(thread, ex)
        }
    }

    /** Support report text, scrubbed and capped at 2800 chars. */
    fun buildReportText(deviceModel: String, androidRelease: String, api: Int): String {
        val head = buildList {
            add("Fatal Glass TV report")
            add("v=1.0.2 code=35")
            add("buildType=release")
            add("device=$deviceModel")
            add("android=$androidRelease (API $api)")
            add("screen=$currentScreen")
            add("--- last ${recent().size} log lines ---")
        }.joinToString("\n")
        val body = recent().joinToString("\n")
        // Scrubbing runs on the joined text before truncation to 2800 chars.
        return scrub(head + "\n" + body).take(2800)
    }

    private fun add(level: String, tag: String, msg: String) {
        val safe = scrub(msg)
        val ts = synchronized(tsFmt) { tsFmt.format(Date()) }
        val line = "$ts $level/$tag $safe"
        lines.add(line)
        // With CAP 48, the 49th add removes the oldest line, so the list never holds more than 48
        // lines once add returns.
        while (lines.size > CAP) lines.removeAt(0)
        // Mirror to logcat; failures there are ignored.
        runCatching {
            when (level) {
                "E" -> Log.e("FG/$tag", safe)
                "W" -> Log.w("FG/$tag", safe)
                else -> Log.i("FG/$tag", safe)
            }
        }
    }
}
