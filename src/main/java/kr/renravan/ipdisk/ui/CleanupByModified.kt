/*
 * Comparator ordering cleanup entries by their modified value, in ascending order.
 */
package kr.renravan.ipdisk.ui

import java.util.Comparator

internal class CleanupByModified : Comparator<CleanupEntry> {
    override fun compare(a: CleanupEntry, b: CleanupEntry): Int = compareValues(a.modified, b.modified)
}
