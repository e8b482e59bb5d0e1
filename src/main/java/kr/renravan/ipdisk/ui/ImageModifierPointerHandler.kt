/*
 * Turns drag gestures on the editor surface into normalized overlay edits kept in shared Compose
 * state. Drag start chooses behaviour by the tool value: it opens an in-progress stroke in
 * current, or stores a text anchor and raises the text-input flag. Each drag adds a point to
 * current, and drag end commits current to actions and then clears it.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 오버레이 편집기의 드래그 처리: 터치 좌표를 0..1로 정규화해
 * 펜(0)/모자이크(2) 획을 그리거나 텍스트(1) 입력 위치를 지정한다.
 */
internal class ImageModifierPointerHandler(
    private val tool: MutableIntState,
    private val color: MutableState<Color>,
    private val widthRatio: MutableFloatState,
    private val current: MutableState<DrawAction?>,
    private val textCoords: MutableState<Offset?>,
    private val showTextInput: MutableState<Boolean>,
    private val actions: MutableState<List<DrawAction>>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Touch positions are divided by the current size and clamped, so x 540 on width 1080
        // gives 0.5 and a finger past the edge stays at 1. An event arriving while the size is
        // zero is skipped.
        detectDragGestures(
            onDragStart = { offset ->
                val w = size.width
                val h = size.height
                if (w <= 0 || h <= 0) return@detectDragGestures
                val nx = (offset.x / w).coerceIn(0f, 1f)
                val ny = (offset.y / h).coerceIn(0f, 1f)
                when (tool.intValue) {
                    // Color and width ratio are read once here, so changing them mid-drag leaves
                    // this stroke unchanged.
                    0 -> current.value = DrawAction.Pen(BrushStroke(color.value.toArgb(), widthRatio.floatValue, listOf(Offset(nx, ny))))
                    1 -> {
                        // Current stays null for text, so drags add no points and drag end commits
                        // nothing.
                        textCoords.value = Offset(nx, ny)
                        showTextInput.value = true
                    }
                    // Mosaic ignores color and width ratio and always passes the constant 0.04.
                    2 -> current.value = DrawAction.Mosaic(MosaicStroke(0.04f, listOf(Offset(nx, ny))))
                    else -> {}
                }
            },
            // A drag the system cancels leaves no stroke behind.
            onDragCancel = { current.value = null },
            onDragEnd = {
                current.value?.let {
                    // Assigning a new list instead of mutating the old one lets observers of
                    // actions see the change.
                    actions.value = actions.value + it
                    current.value = null
                }
            },
            onDrag = { change, _ ->
                change.consume()
                val w = size.width
                val h = size.height
                if (w <= 0 || h <= 0) return@detectDragGestures
                val nx = (change.position.x / w).coerceIn(0f, 1f)
                val ny = (change.position.y / h).coerceIn(0f, 1f)
                when (val cur = current.value) {
                    is DrawAction.Pen -> current.value = cur.copy(stroke = cur.stroke.copy(points = cur.stroke.points + Offset(nx, ny)))
                    is DrawAction.Mosaic -> current.value = cur.copy(stroke = cur.stroke.copy(points = cur.stroke.points + Offset(nx, ny)))
                    else -> {}
                }
            },
        )
    }
}
