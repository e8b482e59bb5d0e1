/*
 * Snaps the Y offset animatable to ny, the same call snapOffsetY makes.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun snapOffsetYAlt(offsetYAnim: Animatable<Float, AnimationVector1D>, ny: Float) = offsetYAnim.snapTo(ny)
