package kr.renravan.ipdisk.ui

/** 폴더 통계 결과 — 파일·폴더 개수, 총 크기, 잘림 여부 */
data class FolderStats(
    val files: Int,
    val folders: Int,
    val bytes: Long,
    val truncated: Boolean,
)
