/*
 * Orders zip entries lexicographically by entry name using compareValues.
 */
package kr.renravan.ipdisk.ui

import java.util.zip.ZipEntry

internal class HwpxEntryComparator : Comparator<ZipEntry> { override fun compare(a: ZipEntry, b: ZipEntry): Int = compareValues(a.name, b.name) }
