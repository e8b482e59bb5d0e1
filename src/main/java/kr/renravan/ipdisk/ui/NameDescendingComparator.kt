/*
 * Orders items descending by name, ignoring case, by swapping arguments; Locale.ROOT keeps
 * lowercasing independent of the device locale.
 */
package kr.renravan.ipdisk.ui

import java.util.Locale
import kr.renravan.ipdisk.data.RemoteItem

internal class NameDescendingComparator : Comparator<RemoteItem> {
    override fun compare(a: RemoteItem, b: RemoteItem) =
        compareValues(b.name.lowercase(Locale.ROOT), a.name.lowercase(Locale.ROOT))
}
