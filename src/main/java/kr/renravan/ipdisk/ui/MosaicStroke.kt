package kr.renravan.ipdisk.ui

import androidx.compose.ui.geometry.Offset

/**
 * 모자이크 획 하나. blockRatio는 블록 크기 비율, points는 획을 이루는 좌표들이다.
 */
data class MosaicStroke(val blockRatio: Float, val points: List<Offset>)
