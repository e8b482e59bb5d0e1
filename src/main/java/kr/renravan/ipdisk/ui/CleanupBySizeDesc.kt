/*
 * Comparator ordering cleanup entries by size, largest first, by swapping the arguments.
 */
package kr.renravan.ipdisk.ui

import java.util.Comparator

internal class CleanupBySizeDesc : Comparator<CleanupEntry> {
    override fun compare(a: CleanupEntry, b: CleanupEntry): Int = compareValues(b.size, a.size)
}
