/*
 * Orders local files by last-modified time, oldest first.
 */
package kr.renravan.ipdisk.ui

import java.io.File

internal class LocalFileModifiedOrder : Comparator<File> {
    override fun compare(a: File, b: File) =
        compareValues(a.lastModified(), b.lastModified())
}
