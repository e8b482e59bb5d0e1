/*
 * Compares the lowercased text after the last dot, so "a.tar.gz" compares as "gz" and names
 * without a dot come first.
 */
package kr.renravan.ipdisk.ui

import java.io.File

internal class LocalFileExtensionOrder : Comparator<File> {
    override fun compare(a: File, b: File) = compareValues(
        a.name.substringAfterLast('.', "").lowercase(),
        b.name.substringAfterLast('.', "").lowercase()
    )
}
