package dev.alvato.tv.data

/** A-Z jump-index logic. */
object JumpIndex {

    /**
     * 27 entries; "#" is index 0 and 'A' is index 1.
     */
    val LETTERS: List<String> = listOf("#") + ('A'..'Z').map { it.toString() }

    /** Leading articles skipped by [letterOf]; matched lowercased, at the start only. */
    private val articles = listOf("the ", "a ", "an ")

    /**
     * Letter key (A-Z or "#") for [title]. Strips a leading article, then takes the first char:
     * A-Z stays, anything else is "#".
     */
    fun letterOf(title: String): String {
        var t = title.trim().lowercase()
        // Strip an article only when something follows it.
        for (a in articles) if (t.startsWith(a) && t.length > a.length) { t = t.substring(a.length); break }
        val c = t.firstOrNull()?.uppercaseChar()
        // Letters outside ASCII, such as 'É', map to "#".
        return if (c != null && c in 'A'..'Z') c.toString() else "#"
    }

    /** [letterOf] without the article strip. */
    private fun rawLetter(s: String): String {
        val c = s.trim().firstOrNull()?.uppercaseChar() ?: return "#"
        return if (c in 'A'..'Z') c.toString() else "#"
    }

    /**
     * [index]'s row (clamped) when its title fits [letter], else the first row within [radius]
     * that does, else the clamped [index].
     */
    fun refine(titles: List<String>, index: Int, letter: String, radius: Int = 12): Int {
        if (titles.isEmpty()) return 0
        // Either key is accepted, so "The Matrix" fits both "M" and "T".
        fun fits(t: String) = letterOf(t) == letter || rawLetter(t) == letter
        val i = index.coerceIn(0, titles.lastIndex)
        if (fits(titles[i])) return i
        val lo = (i - radius).coerceAtLeast(0)
        val hi = (i + radius).coerceAtMost(titles.lastIndex)
        // Scans upward from lo, so the earliest match in the window wins, not the nearest.
        return (lo..hi).firstOrNull { fits(titles[it]) } ?: i
    }

    /** Letters of [counts] with a non-zero count. */
    fun available(counts: List<Pair<String, Int>>): Set<String> =
        counts.filter { it.second > 0 }.map { it.first }.toSet()

    /** A single A-Z letter stays; any other key becomes "#". */
    fun key(title: String): String {
        val t = title.trim().uppercase()
        return if (t.length == 1 && t[0] in 'A'..'Z') t else "#"
    }

    /** Merges rows by their [key], summing the counts, in first-seen order. */
    fun normalise(rows: List<Pair<String, Int>>): List<Pair<String, Int>> {
        val n = LinkedHashMap<String, Int>()
        for (e in rows) {
            val k = key(e.first)
            // E.g. [("a",2),("1",3),("B",1),("!",4)] becomes [("A",2),("#",7),("B",1)].
            n[k] = (n[k] ?: 0) + e.second
        }
        return n.map { Pair(it.key, it.value) }
    }

    /** Start index of [letter]'s group in [counts], or null when it is absent or its count is 0. */
    fun offsetOf(counts: List<Pair<String, Int>>, letter: String): Int? {
        var off = 0
        for (e in counts) {
            // The offset is the sum of earlier counts: [#:3, A:5, B:2] puts B at 8. Only the first
            // row for a letter is used.
            if (e.first == letter) return if (e.second > 0) off else null
            off += e.second
        }
        return null
    }

    /**
     * Next index in [LETTERS] from [current] in steps of [dir] whose letter is in [keep]
     * (any letter when [keep] is null), or [current] when there is none.
     */
    fun step(keep: Set<String>?, current: Int, dir: Int): Int {
        // No wrap-around: running off either end returns current unchanged.
        var i = current + dir
        while (i in LETTERS.indices) {
            val l = LETTERS[i]
            if (keep == null || l in keep) return i
            i += dir
        }
        return current
    }
}
