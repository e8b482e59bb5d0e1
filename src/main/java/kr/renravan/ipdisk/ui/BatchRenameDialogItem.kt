/*
 * Builds a composable row renderer for a rename preview list, closing over the existing and
 * duplicate name sets. Each call receives an (old, new) name pair. It shows the old name small and
 * grey, then the new name after an arrow, and ends with a divider. When isBad flags the pair, the
 * second line turns to the error colour and gains a Korean warning suffix.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Returns a lambda instead of drawing, so the two sets are captured once and the same lambda is
 * then invoked for each pair.
 */
fun BatchRenameDialogItem(
    existing: Set<String>,
    duplicates: Set<String>,
) = @Composable { (name, newName): Pair<String, String> ->
    val badName = isBad(existing, duplicates, newName, name)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Both lines are capped at one line with an ellipsis, so long names are cut off rather
        // than wrapped.
        Text(
            text = name,
            style = MaterialTheme.typography.bodySmall,
            color = Color.Gray,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = if (badName) "→ ${newName}  (중복되거나 잘못된 이름)" else "→ ${newName}",
            style = MaterialTheme.typography.bodyMedium,
            color = if (badName) MaterialTheme.colorScheme.error else green,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    // The divider is emitted after the Column, as its sibling in the caller's layout.
    HorizontalDivider()
}
