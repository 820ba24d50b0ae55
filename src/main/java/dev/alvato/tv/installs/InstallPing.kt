package dev.alvato.tv.installs

import android.content.Context
import java.time.ZoneId
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Anonymous install/open telemetry.
 *
 * Fire-and-forget: every failure is swallowed, and the ping runs on a
 * detached daemon thread off the main thread.
 *
 * Identity is an anonymous install id: a random UUID kept in app
 * preferences. Uninstall/reinstall mints a new id.
 */
object InstallPing {

    const val ENDPOINT = "https://installs.example/ping"
    const val APP = "fatal-glass-tv"

    // Stored preference file and keys.
    const val PREFS = "fatal_installs"
    const val KEY_IID = "iid"
    const val KEY_INSTALL_SENT = "install_sent"
    const val KEY_OPEN_DAY = "open_day"
    const val KEY_DEV = "fatal_dev"

    /**
     * Opens are counted per Chicago calendar day, so launches at 23:30 and 00:30 Chicago time are
     * two opens even when both fall on one UTC day.
     */
    private val CHICAGO: ZoneId = ZoneId.of("America/Chicago")
    private val UUID_RE =
        Regex("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$", RegexOption.IGNORE_CASE)

    /**
     * Serializes whole runs so two launches in one process cannot both see the install marker
     * unset and both send "install".
     */
    private val lock = Any()

    /** Preference surface used by the ping flow. Writes commit
     * synchronously; the read-modify-write sequence in `run` happens
     * under `lock`. */
    interface Store {
        fun getString(key: String): String?
        fun putString(key: String, value: String)
        fun getBoolean(key: String): Boolean
        fun putBoolean(key: String, value: Boolean)
    }

    class PrefsStore(context: Context) : Store {
        private val p = context
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        override fun getString(key: String): String? = p.getString(key, null)

        override fun putString(key: String, value: String) {
            // commit() writes before returning, so the marker is on disk before `lock` is
            // released.
            p.edit().putString(key, value).commit()
        }

        override fun getBoolean(key: String): Boolean = p.getBoolean(key, false)

        override fun putBoolean(key: String, value: Boolean) {
            p.edit().putBoolean(key, value).commit()
        }
    }

    fun store(context: Context): Store = PrefsStore(context.applicationContext)

    /** Day key (ISO date) in America/Chicago, not UTC. */
    fun chicagoDay(millis: Long): String =
        java.time.Instant.ofEpochMilli(millis)
            .atZone(CHICAGO)
            .toLocalDate()
            .toString()

    /** Stable-until-uninstall anonymous id, minted on first touch.
     * A stored value that fails the shape check is replaced. */
    fun iid(store: Store): String {
        val existing = store.getString(KEY_IID)
        // A missing or malformed id is replaced. Matching ignores case, so an upper-case UUID is
        // kept as stored.
        if (existing != null && UUID_RE.matches(existing)) return existing
        val fresh = UUID.randomUUID().toString()
        store.putString(KEY_IID, fresh)
        return fresh
    }

    // JSON body sent to the endpoint.
    fun payload(
        iid: String,
        version: String,
        event: String,
        dev: Boolean,
    ): String = JSONObject().apply {
        put("app", APP)
        put("iid", iid)
        // Versions longer than 32 characters are truncated.
        put("v", version.take(32))
        put("platform", "tv")
        put("standalone", true)
        put("event", event)
        put("dev", dev)
    }.toString()

    /** The ping flow in one call. Sends an "install" exactly once and
     * an "open" once per Chicago day. A failed POST flips nothing, so
     * a later launch re-attempts. Dev is decided once per call. Returns
     * the events actually sent this call; failures are swallowed and
     * surface as nothing. */
    fun run(
        store: Store,
        http: OkHttpClient,
        version: String,
        nowMillis: Long = System.currentTimeMillis(),
        endpoint: String = ENDPOINT,
        dev: Boolean = false,
    ): List<String> = synchronized(lock) {
        val fired = mutableListOf<String>()
        // Whole flow under the try: an exception on the detached thread
        // would otherwise kill the process.
        runCatching {
            val iid = iid(store)
            // Either flag marks the call as dev, and both events of one call carry the same value.
            val isDev = dev || store.getBoolean(KEY_DEV)
            // The && short-circuit means a POST happens only while the marker is unset. A failed
            // install POST does not stop the open attempt below.
            if (
                !store.getBoolean(KEY_INSTALL_SENT) &&
                post(http, endpoint, payload(iid, version, "install", isDev))
            ) {
                store.putBoolean(KEY_INSTALL_SENT, true)
                fired += "install"
            }
            val day = chicagoDay(nowMillis)
            if (
                store.getString(KEY_OPEN_DAY) != day &&
                post(http, endpoint, payload(iid, version, "open", isDev))
            ) {
                // The day is stored only after success. Any stored day that differs, earlier or
                // later, triggers a new open.
                store.putString(KEY_OPEN_DAY, day)
                fired += "open"
            }
        }
        fired
    }

    /** Launch-site fire: runs the ping flow on a detached daemon
     * thread. Any throwable is swallowed. */
    fun onLaunch(
        context: Context,
        http: OkHttpClient,
        version: String,
        endpoint: String = ENDPOINT,
        dev: Boolean = false,
    ) {
        // The thread keeps the application context, not the caller's context.
        val app = context.applicationContext
        // A daemon thread never keeps the process alive. The outer catch also covers store(),
        // which runs outside run's own guard.
        Thread(
            { runCatching { run(store(app), http, version, endpoint = endpoint, dev = dev) } },
            "fatal-installs",
        ).apply { isDaemon = true }.start()
    }

    // POST the body; any failure is swallowed. Returns true only on a
    // successful response, so `run()` sets its markers solely on success.
    private fun post(
        http: OkHttpClient,
        endpoint: String,
        body: String,
    ): Boolean = runCatching {
        // A malformed endpoint throws here, inside the runCatching.
        val request = Request.Builder()
            .url(endpoint)
            .method("POST", body.toRequestBody("application/json".toMediaType()))
            .build()
        // use() closes the response so the connection is released. Non-2xx responses count as
        // failure.
        http.newCall(request).execute().use { it.isSuccessful }
    }.getOrDefault(false)
}
