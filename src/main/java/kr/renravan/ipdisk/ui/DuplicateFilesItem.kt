/*
 * Draws one group of duplicate files in a lazy list: a header with the shared size, the copy count
 * and a delete button, then one row per copy with a radio button choosing which copy to keep. The
 * chosen index lives in keepMap, keyed by the group's list index, and the header button passes
 * that index to deleteGroup.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.DuplicateFilesItem(
    index: Int, items: List<DuplicateGroup>, keepMap: SnapshotStateMap<Int, Int>,
    pendingDelete: MutableState<Any?>,
    onOpen: (DuplicateEntry) -> Unit, onDismiss: () -> Unit,
) {
    val g = items[index]
    // A missing key means no choice has been made yet, so the first entry (0) is kept by default;
    // the choice belongs to the list position, not to the group object.
    val keep = keepMap[index] ?: 0
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${readable(g.size)} × ${g.entries.size}개", style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f).padding(start = 8.dp, top = 6.dp, bottom = 2.dp))
            TextButton(onClick = { deleteGroup(g, keep, pendingDelete) }) { Text("일치항목 삭제") }
        }
        g.entries.forEachIndexed { i, e ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Writing to the snapshot map recomposes this item, so the radio selection and the
                // trailing marker change together.
                RadioButton(selected = keep == i, onClick = { keepMap[index] = i })
                ListItem(
                    headlineContent = { DuplicateEntryHeadline(e) },
                    supportingContent = { DuplicateEntrySupporting(e) },
                    leadingContent = { DuplicateEntryLeading(e) },
                    trailingContent = { DuplicateEntryTrailing(keep, i) },
                    modifier = Modifier.weight(1f).clickable { onOpen(e); onDismiss() },
                )
            }
        }
        HorizontalDivider()
    }
}
