package dev.alvato.tv.live

class TuneOrderComparator : Comparator<String> {
    override fun compare(o: String, o1: String): Int {
        // All-digit strings such as "12" sort after "5.1" or "K2".
        val a = o.any { it.isLetter() } || o.contains('.')
        val b = o1.any { it.isLetter() } || o1.contains('.')
        // Descending: values with letters or dots come first.
        return compareValues(b, a)
    }
}
