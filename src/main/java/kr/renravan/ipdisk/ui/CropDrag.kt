/*
 * Crop drag targets: none, whole box, four edges, four corners.
 */
package kr.renravan.ipdisk.ui

internal enum class CropDrag { None, Move, Left, Right, Top, Bottom, TopLeft, TopRight, BottomLeft, BottomRight }
