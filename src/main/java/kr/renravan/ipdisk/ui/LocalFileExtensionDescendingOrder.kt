/*
 * Reverses the extension order: the lowercased text after the last dot is compared, so names
 * without a dot come last.
 */
package kr.renravan.ipdisk.ui

import java.io.File

internal class LocalFileExtensionDescendingOrder : Comparator<File> {
    override fun compare(a: File, b: File) = compareValues(
        b.name.substringAfterLast('.', "").lowercase(),
        a.name.substringAfterLast('.', "").lowercase()
    )
}
