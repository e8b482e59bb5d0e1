/*
 * Turns pointer events on the image viewer into pinch-zoom, panning and page swipes. Each gesture
 * loop sets scale and offsets by launching instant animations on viewScope. One finger either pans
 * a zoomed image or adds up horizontal travel. On release, enough travel at about 1x moves the
 * view model to the neighbouring image.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs
import kotlin.math.hypot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile

/** 뷰어 화면 제스처(핀치·스와이프). */
internal class ImageViewerGestureHandler(
    private val scaleAnim: Animatable<Float, AnimationVector1D>,
    private val viewScope: CoroutineScope,
    private val offsetXAnim: Animatable<Float, AnimationVector1D>,
    private val offsetYAnim: Animatable<Float, AnimationVector1D>,
    private val vm: AppViewModel,
    private val context: Context,
    private val profile: NasProfile?,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // Consuming the first down claims the gesture, and requireUnconsumed = false lets a
            // down that a child already consumed still start it.
            val down = awaitFirstDown(requireUnconsumed = false); down.consume()
            var lastCentroid = down.position
            var lastDist = 0f
            var swipeAccumX = 0f
            var lastX = down.position
            var wasMultiTouch = false
            var lastPointerCount = 1
            while (true) {
                val ev = awaitPointerEvent()
                val pressedChanges = ev.changes.filter { it.pressed }
                // The gesture ends once no pointer is pressed, and control falls through to the
                // swipe check below.
                if (pressedChanges.isEmpty()) break
                val curCount = pressedChanges.size
                // With two or more fingers only the first two count, and their midpoint is the
                // focus.
                val cur = if (curCount >= 2) (pressedChanges[0].position + pressedChanges[1].position) / 2f
                           else pressedChanges[0].position
                // When the finger count changes, the baselines restart at the new focus, so the
                // jump between a midpoint and a single finger is not read as movement. Dropping
                // back to one finger clears wasMultiTouch.
                if (curCount != lastPointerCount) {
                    lastDist = 0f
                    lastCentroid = cur
                    lastX = cur
                    lastPointerCount = curCount
                    if (curCount == 1) wasMultiTouch = false
                }
                if (curCount >= 2) {
                    wasMultiTouch = true
                    val p0 = pressedChanges[0].position; val p1 = pressedChanges[1].position
                    val dist = hypot(p1.x - p0.x, p1.y - p0.y)
                    // The first two-finger event only records lastDist, because a zero baseline
                    // gives no ratio.
                    if (lastDist > 0f && dist > 0f) {
                        // Scale follows the ratio of finger spread and is clamped to 1..5. For
                        // example, scale 2 with spread going from 100 to 150 px gives 3, and scale
                        // 4 with the same spread gives 6, which is clamped to 5.
                        val next = (scaleAnim.value * (dist / lastDist)).coerceIn(1f, 5f)
                        // A zero-length tween sets the value at once without suspending the
                        // pointer loop.
                        viewScope.launch { scaleAnim.animateTo(next, tween(0, easing = LinearEasing)) }
                        // Above about 1x the image pans with the midpoint. At 1x the offsets
                        // spring back to centre.
                        if (next > 1.01f) {
                            val nx = offsetXAnim.value + cur.x - lastCentroid.x
                            val ny = offsetYAnim.value + cur.y - lastCentroid.y
                            viewScope.launch { offsetXAnim.animateTo(nx, tween(0, easing = LinearEasing)) }
                            viewScope.launch { offsetYAnim.animateTo(ny, tween(0, easing = LinearEasing)) }
                        } else {
                            viewScope.launch { offsetXAnim.animateTo(0f, spring(stiffness = Spring.StiffnessLow)) }
                            viewScope.launch { offsetYAnim.animateTo(0f, spring(stiffness = Spring.StiffnessLow)) }
                        }
                    }
                    lastDist = dist; lastCentroid = cur
                    pressedChanges.forEach { it.consume() }
                } else {
                    val dx = cur.x - lastX.x
                    // A zoomed image pans in both axes with the finger. At 1x only the horizontal
                    // travel is summed for the swipe.
                    if (scaleAnim.value > 1.01f) {
                        val nx = offsetXAnim.value + dx
                        val ny = offsetYAnim.value + cur.y - lastX.y
                        viewScope.launch {
                            offsetXAnim.animateTo(nx, tween(0, easing = LinearEasing))
                        }
                        viewScope.launch {
                            offsetYAnim.animateTo(ny, tween(0, easing = LinearEasing))
                        }
                    } else {
                        swipeAccumX += dx
                    }
                    lastX = cur
                    pressedChanges[0].consume()
                }
            }
            // 포인터 모두 뗐을 때: 스와이프 판정 (멀티터치/줌 후 리셋 직후 제외)
            if (!wasMultiTouch && scaleAnim.value <= 1.05f && abs(swipeAccumX) > 120f) {
                // Leftward (negative) travel opens the next image and rightward travel opens the
                // previous one. For example, index 3 with swipeAccumX = -200 gives 4.
                val next = vm.viewerIndex + (if (swipeAccumX < 0) 1 else -1)
                // A target past either end is ignored without feedback.
                if (next in vm.viewerImages.indices) {
                    // While the view model reports edits, only a toast is shown and the current
                    // image stays open.
                    if (vm.isEdited()) {
                        android.widget.Toast.makeText(context, AppStrings.get(R.string.s_k_292f46), android.widget.Toast.LENGTH_SHORT).show()
                    } else vm.openViewerAt(profile, next)
                }
            }
        }
    }
}
