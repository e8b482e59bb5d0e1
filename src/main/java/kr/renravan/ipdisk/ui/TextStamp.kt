package kr.renravan.ipdisk.ui

/** Text stamp at ([x], [y]) with color [argb] and relative size [sizeRatio]. */
data class TextStamp(val argb: Int, val sizeRatio: Float, val text: String, val x: Float, val y: Float)
