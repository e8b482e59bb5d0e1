/*
 * Comparator ordering cleanup entries by path, in natural ascending order.
 */
package kr.renravan.ipdisk.ui

import java.util.Comparator

internal class CleanupByPath : Comparator<CleanupEntry> {
    override fun compare(a: CleanupEntry, b: CleanupEntry): Int = compareValues(a.path, b.path)
}
