/*
 * Orders items ascending by their modified value through compareValues.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.RemoteItem

internal class ModifiedComparator : Comparator<RemoteItem> {
    override fun compare(a: RemoteItem, b: RemoteItem) = compareValues(a.modified, b.modified)
}
