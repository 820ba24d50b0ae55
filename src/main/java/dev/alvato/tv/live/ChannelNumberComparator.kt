/*
 * Sorts channels ascending by numeric channel number.
 */
package dev.alvato.tv.live

class ChannelNumberComparator : Comparator<LiveChannel> {
    override fun compare(o: LiveChannel, o1: LiveChannel): Int {
        // Null or unparsable numbers become MAX_VALUE, sorting last.
        val a = o.number?.toDoubleOrNull() ?: Double.MAX_VALUE
        val b = o1.number?.toDoubleOrNull() ?: Double.MAX_VALUE
        return compareValues(a, b)
    }
}
