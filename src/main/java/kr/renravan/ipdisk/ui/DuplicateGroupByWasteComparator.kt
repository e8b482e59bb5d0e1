/*
 * Sorts duplicate groups largest waste first: size times entries beyond the first.
 */
package kr.renravan.ipdisk.ui

internal class DuplicateGroupByWasteComparator : Comparator<DuplicateGroup> {
    override fun compare(a: DuplicateGroup, b: DuplicateGroup): Int {
        return compareValues(
            b.size * (b.entries.size - 1).toLong(),
            a.size * (a.entries.size - 1).toLong()
        )
    }
}
