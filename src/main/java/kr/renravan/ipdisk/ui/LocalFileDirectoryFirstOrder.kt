/*
 * Directories sort first because the operands are swapped and true compares above false.
 */
package kr.renravan.ipdisk.ui

import java.io.File

internal class LocalFileDirectoryFirstOrder : Comparator<File> {
    override fun compare(a: File, b: File) = compareValues(b.isDirectory, a.isDirectory)
}
