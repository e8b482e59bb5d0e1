/*
 * Shows a recent place's path prefixed by its owner and a dot separator, on one line, ellipsized
 * when too long.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun RecentPathText(
    owner: String,
    entry: RecentPlace,
) {
    Text(
        "$owner · ${entry.path}",
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
