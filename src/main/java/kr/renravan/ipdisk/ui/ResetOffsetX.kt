/*
 * Puts the X offset animatable back to zero immediately, cancelling any running animation.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun resetOffsetX(offsetXAnim: Animatable<Float, AnimationVector1D>) = offsetXAnim.snapTo(0f)
