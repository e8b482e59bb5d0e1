package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.RemoteItem

/** A remote item paired with its remote path. */
data class RemoteHit(val path: String, val item: RemoteItem)
