/*
 * Sorts RecentPlace entries newest first by swapping a and b in compareValues.
 */
package kr.renravan.ipdisk.ui

class RecentPlaceNewestFirstComparator : Comparator<RecentPlace> {
    override fun compare(a: RecentPlace, b: RecentPlace): Int = compareValues(b.at, a.at)
}
