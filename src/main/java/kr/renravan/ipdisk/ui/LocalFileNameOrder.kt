/*
 * Orders local files by name from A to Z, ignoring case.
 */
package kr.renravan.ipdisk.ui

import java.io.File

internal class LocalFileNameOrder : Comparator<File> {
    override fun compare(a: File, b: File) =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
