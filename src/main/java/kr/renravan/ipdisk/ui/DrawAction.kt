/*
 * Sealed variants wrap pen strokes, text stamps and mosaic strokes, so when expressions over
 * DrawAction can stay exhaustive.
 */
package kr.renravan.ipdisk.ui

/** 그리기 동작 한 칸 — 펜 스트로크·텍스트 스탬프·모자이크 스트로크 */
sealed interface DrawAction {
    data class Pen(val stroke: BrushStroke) : DrawAction
    data class Text(val stamp: TextStamp) : DrawAction
    data class Mosaic(val stroke: MosaicStroke) : DrawAction
}
