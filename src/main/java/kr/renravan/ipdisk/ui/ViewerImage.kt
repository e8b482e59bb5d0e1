package kr.renravan.ipdisk.ui

/** A viewable image file. */
data class ViewerImage(val path: String, val name: String)
