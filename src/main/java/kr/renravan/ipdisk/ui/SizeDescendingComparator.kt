/*
 * Orders items by size, largest first, by swapping the arguments.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.RemoteItem

internal class SizeDescendingComparator : Comparator<RemoteItem> {
    override fun compare(a: RemoteItem, b: RemoteItem) = compareValues(b.size, a.size)
}
