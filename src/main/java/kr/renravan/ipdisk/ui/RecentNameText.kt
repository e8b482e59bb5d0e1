/*
 * Shows a recent place's name on a single line, cutting any overflow with an ellipsis.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun RecentNameText(entry: RecentPlace) {
    Text(
        entry.name,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
