/*
 * Recursively tallies files, folders and byte sizes under a local folder into a FolderStatAcc,
 * then copies the totals into FolderStats.
 */
package kr.renravan.ipdisk.ui

fun measureLocalFolderStats(folder: java.io.File): FolderStats {
    val acc = FolderStatAcc()
    fun walk(dir: java.io.File, depth: Int) {
        // Stops descending past depth 12 or once more than 2,000 files are counted; truncated
        // marks the totals as partial.
        if (depth > 12 || acc.files > 2_000) {
            acc.truncated = true
            return
        }
        val children = try {
            dir.listFiles()?.toList() ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
        for (c in children) {
            if (c.isDirectory) {
                acc.folders++
                walk(c, depth + 1)
            } else {
                acc.files++
                acc.bytes += c.length()
            }
        }
    }
    walk(folder, 0)
    return FolderStats(acc.files, acc.folders, acc.bytes, acc.truncated)
}
