package kr.renravan.ipdisk.ui

// 정리 대상 한 엔트리 = 서버측 또는 로컬(isLocal) 한쪽.
internal data class CleanupEntry(
    val name: String,
    val path: String,
    val size: Long,
    val modified: Long,
    val isDir: Boolean,
    val isLocal: Boolean,
)
