/*
 * Describes one listed file or folder; stats defaults to null.
 */
package kr.renravan.ipdisk.ui

data class UiFileEntry(
    val name: String,
    val isDir: Boolean,
    val size: Long,
    val modified: Long,
    val kind: UiFileKind,
    val stats: FolderStats? = null
)
