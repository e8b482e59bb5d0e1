/*
 * Orders items ascending by size through compareValues.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.RemoteItem

internal class SizeComparator : Comparator<RemoteItem> {
    override fun compare(a: RemoteItem, b: RemoteItem) = compareValues(a.size, b.size)
}
