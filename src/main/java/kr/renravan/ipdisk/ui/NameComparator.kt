/*
 * Orders items ascending by name, ignoring case.
 */
package kr.renravan.ipdisk.ui

import java.util.Locale
import kr.renravan.ipdisk.data.RemoteItem

internal class NameComparator : Comparator<RemoteItem> {
    /**
     * Locale.ROOT keeps the lowercasing independent of the device locale.
     */
    override fun compare(a: RemoteItem, b: RemoteItem) =
        compareValues(a.name.lowercase(Locale.ROOT), b.name.lowercase(Locale.ROOT))
}
