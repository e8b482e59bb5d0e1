/*
 * Orders local files by their length in bytes, largest first.
 */
package kr.renravan.ipdisk.ui

import java.io.File

internal class LocalFileSizeDescendingOrder : Comparator<File> {
    override fun compare(a: File, b: File) = compareValues(b.length(), a.length())
}
