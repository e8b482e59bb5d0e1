/*
 * Jumps the scale animatable straight to next, cancelling any running animation on it.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun snapScale(scaleAnim: Animatable<Float, AnimationVector1D>, next: Float) = scaleAnim.snapTo(next)
