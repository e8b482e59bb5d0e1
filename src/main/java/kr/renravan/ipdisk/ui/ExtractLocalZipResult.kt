/*
 * Creates the destination directories, then returns extractZip's result unchanged.
 */
package kr.renravan.ipdisk.ui

import java.io.File

internal fun AppViewModel.extractLocalZipResult(zipFile: File, destination: File): Pair<Int, String?> {
    destination.mkdirs(); return extractZip(zipFile, destination)
}
