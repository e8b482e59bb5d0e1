/*
 * Orders items ascending by extension, ignoring case.
 */
package kr.renravan.ipdisk.ui

import java.util.Locale
import kr.renravan.ipdisk.data.RemoteItem

internal class ExtensionComparator : Comparator<RemoteItem> {
    override fun compare(a: RemoteItem, b: RemoteItem): Int {
        // A name with no dot gets an empty extension, so "README" sorts before "a.txt".
        val ea = a.name.substringAfterLast('.', "").lowercase(Locale.ROOT)
        val eb = b.name.substringAfterLast('.', "").lowercase(Locale.ROOT)
        return compareValues(ea, eb)
    }
}
