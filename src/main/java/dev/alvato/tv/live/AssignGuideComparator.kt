/*
 * Orders live programs by their beginsAtMs start time, earliest first.
 */
package dev.alvato.tv.live

class AssignGuideComparator : Comparator<LiveProgram> {
    override fun compare(o: LiveProgram, o1: LiveProgram): Int {
        return compareValues(o.beginsAtMs, o1.beginsAtMs)
    }
}
