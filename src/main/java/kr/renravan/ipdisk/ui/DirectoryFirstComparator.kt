/*
 * Sorts directories before files by comparing isDir reversed, since false sorts before true.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.RemoteItem

internal class DirectoryFirstComparator : Comparator<RemoteItem> {
    override fun compare(a: RemoteItem, b: RemoteItem) = compareValues(b.isDir, a.isDir)
}
