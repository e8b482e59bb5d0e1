package kr.renravan.ipdisk.ui

/** 중복 그룹 안의 한 파일 */
data class DuplicateEntry(
    val name: String, val path: String, val size: Long, val isLocal: Boolean,
)
