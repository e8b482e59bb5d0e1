package kr.renravan.ipdisk.ui

/** Recently visited folder (local or server). */
data class RecentPlace(val profileId: String?, val path: String, val name: String, val isLocal: Boolean, val at: Long)
