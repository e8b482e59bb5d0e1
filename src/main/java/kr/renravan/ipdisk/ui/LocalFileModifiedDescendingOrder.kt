/*
 * Orders local files by last-modified time, newest first.
 */
package kr.renravan.ipdisk.ui

import java.io.File

internal class LocalFileModifiedDescendingOrder : Comparator<File> {
    override fun compare(a: File, b: File) = compareValues(b.lastModified(), a.lastModified())
}
