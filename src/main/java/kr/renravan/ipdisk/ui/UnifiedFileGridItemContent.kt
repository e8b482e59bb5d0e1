/*
 * Draws one grid tile for a file entry, showing a cropped bitmap preview or a generic icon above
 * the name. Selection mode swaps the optional per-item menu for a checkbox, and the caller owns
 * the selected state and flips it through the toggle callback.
 */
package kr.renravan.ipdisk.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

// Content of a grid tile: a thumbnail or an icon with the name below it,
// an optional menu slot at the top end and a selection checkbox at the top start.
@Composable
private fun ColumnScope.UnifiedFileGridItemContent(
    selectionMode: Boolean,
    menu: (@Composable () -> Unit)?,
    selected: Boolean,
    onToggle: () -> Unit,
    entry: UiFileEntry,
    thumbnail: Bitmap?,
) {
    // The outer Box lets the menu and checkbox overlay the centered column by alignment instead of
    // taking layout space.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(4.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            // A directory, or an image whose bitmap is still null, falls back to the icon.
            if (entry.kind == UiFileKind.IMAGE && thumbnail != null) {
                Image(
                    thumbnail.asImageBitmap(), entry.name,
                    Modifier.fillMaxSize().weight(1f),
                    contentScale = ContentScale.Crop,
                )
            } else {
                UiFileIcon(entry.name, entry.isDir, iconSize = 40.dp)
            }
            Spacer(Modifier.height(4.dp))
            Text(entry.name, maxLines = 1, style = MaterialTheme.typography.bodySmall)
        }
        // The menu is hidden in selection mode even when supplied.
        if (!selectionMode && menu != null) {
            Box(Modifier.align(Alignment.TopEnd)) { menu() }
        }
        if (selectionMode) {
            // The lambda ignores the new checked value and just calls onToggle, so the caller
            // decides the next state.
            Checkbox(
                selected,
                { onToggle() },
                Modifier.align(Alignment.TopStart).background(Color.Black.copy(alpha = 0.35f)),
            )
        }
    }
}
