/*
 * Top-level composable lambdas that each draw one Material icon or text label, with its words
 * looked up through AppStrings.get by resource id. Callers pass them as slot content, such as an
 * icon or a button body. Because they are top-level values, each lambda exists once and the same
 * instance is handed over on every recomposition.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import kr.renravan.ipdisk.R

// Shared composable lambdas used by the document viewers.

val pdfCloseIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = AppStrings.get(R.string.s_k_218e2a), tint = Color.White) }
/**
 * White tint as in pdfCloseIcon; the description is looked up again each time the icon is composed.
 */
val pdfPrintIcon: @Composable () -> Unit = { Icon(Icons.Default.Print, contentDescription = AppStrings.get(R.string.s_k_1d79be), tint = Color.White) }
val pdfPreviousPageIcon: @Composable () -> Unit = { Icon(Icons.Default.ChevronLeft, contentDescription = AppStrings.get(R.string.s_k_383b80), tint = Color.White) }
val pdfZoomOutIcon: @Composable () -> Unit = { Icon(Icons.Default.ZoomOut, contentDescription = AppStrings.get(R.string.s_k_eaa70a), tint = Color.White) }
val pdfZoomInIcon: @Composable () -> Unit = { Icon(Icons.Default.ZoomIn, contentDescription = AppStrings.get(R.string.s_k_c803c6), tint = Color.White) }
val pdfNextPageIcon: @Composable () -> Unit = { Icon(Icons.Default.ChevronRight, contentDescription = AppStrings.get(R.string.s_k_ca1706), tint = Color.White) }

/**
 * Same content as pdfCloseIcon, but a separate lambda instance, so the two never compare as equal.
 */
val rhwpCloseIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = AppStrings.get(R.string.s_k_218e2a), tint = Color.White) }
val rhwpPrintIcon: @Composable () -> Unit = { Icon(Icons.Default.Print, contentDescription = AppStrings.get(R.string.s_k_1d79be), tint = Color.White) }

/**
 * The RowScope receiver matches the content slot type of Material3 buttons, so this can be passed
 * straight in as a button body.
 */
val copyButtonText: @Composable RowScope.() -> Unit = { Text(AppStrings.get(R.string.s_k_6acf7a), color = Color.White) }

val hwpxCloseIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = AppStrings.get(R.string.s_k_218e2a), tint = Color.White) }
val printIconC: @Composable () -> Unit = { Icon(Icons.Default.Print, contentDescription = AppStrings.get(R.string.s_k_1d79be), tint = Color.White) }

/**
 * No color is given, so the text takes the content color supplied by the enclosing button.
 */
val openWithButtonText: @Composable RowScope.() -> Unit = { Text(AppStrings.get(R.string.s_k_496a12)) }
/**
 * Uses the same string id as the close icons' description, so the label and the icon read the
 * same.
 */
val closeButtonText: @Composable RowScope.() -> Unit = { Text(AppStrings.get(R.string.s_k_218e2a)) }

/**
 * No tint is given, so the icon uses the surrounding content color instead of white; its
 * description id matches pdfPreviousPageIcon.
 */
val untintedChevronLeftIcon: @Composable () -> Unit = { Icon(Icons.Default.ChevronLeft, contentDescription = AppStrings.get(R.string.s_k_383b80)) }
val untintedZoomOutIcon: @Composable () -> Unit = { Icon(Icons.Default.ZoomOut, contentDescription = AppStrings.get(R.string.s_k_eaa70a)) }
val untintedZoomInIcon: @Composable () -> Unit = { Icon(Icons.Default.ZoomIn, contentDescription = AppStrings.get(R.string.s_k_c803c6)) }
val untintedChevronRightIcon: @Composable () -> Unit = { Icon(Icons.Default.ChevronRight, contentDescription = AppStrings.get(R.string.s_k_ca1706)) }
