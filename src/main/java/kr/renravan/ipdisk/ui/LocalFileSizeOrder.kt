/*
 * Orders local files by their length in bytes, smallest first.
 */
package kr.renravan.ipdisk.ui

import java.io.File

internal class LocalFileSizeOrder : Comparator<File> {
    override fun compare(a: File, b: File) = compareValues(a.length(), b.length())
}
