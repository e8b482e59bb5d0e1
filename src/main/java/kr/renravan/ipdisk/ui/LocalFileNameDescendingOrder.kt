/*
 * Orders local files by name from Z to A, ignoring case.
 */
package kr.renravan.ipdisk.ui

import java.io.File

internal class LocalFileNameDescendingOrder : Comparator<File> {
    override fun compare(a: File, b: File) = compareValues(b.name.lowercase(), a.name.lowercase())
}
