/*
 * Immutable record of one stroke: ARGB colour, width ratio, point list.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.ui.geometry.Offset

data class BrushStroke(val argb: Int, val widthRatio: Float, val points: List<Offset>)
