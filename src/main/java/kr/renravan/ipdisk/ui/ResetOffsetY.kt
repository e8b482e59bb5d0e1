/*
 * Puts the Y offset animatable back to zero immediately, cancelling any running animation.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun resetOffsetY(offsetYAnim: Animatable<Float, AnimationVector1D>) = offsetYAnim.snapTo(0f)
