/*
 * Orders items descending by modified value by swapping the compareValues arguments.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.RemoteItem

internal class ModifiedDescendingComparator : Comparator<RemoteItem> {
    override fun compare(a: RemoteItem, b: RemoteItem) = compareValues(b.modified, a.modified)
}
