/*
 * Sets the Y offset animatable to ny at once, with no animation, stopping any in flight.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun snapOffsetY(offsetYAnim: Animatable<Float, AnimationVector1D>, ny: Float) = offsetYAnim.snapTo(ny)
