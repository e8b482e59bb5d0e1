/*
 * Snaps the X offset animatable to nx, the same call snapOffsetX makes.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun snapOffsetXAlt(offsetXAnim: Animatable<Float, AnimationVector1D>, nx: Float) = offsetXAnim.snapTo(nx)
