/*
 * Sets the X offset animatable to nx at once, with no animation, stopping any in flight.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun snapOffsetX(offsetXAnim: Animatable<Float, AnimationVector1D>, nx: Float) = offsetXAnim.snapTo(nx)
