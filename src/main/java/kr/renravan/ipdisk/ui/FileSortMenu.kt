/*
 * Compose pieces for a file list: a sort dropdown that reads and changes the sort key and
 * direction kept in AppViewModel, and a row that shows one UiFileEntry. In selection mode the row
 * shows a checkbox instead of the file icon and hides its per-item menu.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.combinedClickable
import kr.renravan.ipdisk.R

/** file list 의 sort 기준 dropdown 메뉴. 같은 기준을 다시 고르면 오름/내림차순이 바뀜. */
@Composable
fun FileSortMenu(vm: AppViewModel, expanded: Boolean, onDismiss: () -> Unit) {
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        // Each SortBy is paired with its label. Only the current key gets ▲ or ▼ and a check icon.
        // Picking the current key flips the direction, and picking another key starts ascending.
        // For example, DATE descending, then tap SIZE, gives SIZE ascending.
        listOf(
            SortBy.NAME to AppStrings.get(R.string.s_k_8d2cf1),
            SortBy.DATE to AppStrings.get(R.string.s_k_f01385),
            SortBy.SIZE to AppStrings.get(R.string.s_k_53a868),
            SortBy.TYPE to AppStrings.get(R.string.s_k_10ffdc)
        ).forEach { (by, label) ->
            DropdownMenuItem(
                text = { Text("$label ${if (vm.sortBy == by) (if (vm.sortAscending) "▲" else "▼") else ""}") },
                onClick = {
                    if (vm.sortBy == by) vm.setSort(by, !vm.sortAscending) else vm.setSort(by, true)
                },
                trailingIcon = { if (vm.sortBy == by) Icon(Icons.Default.Check, null) }
            )
        }
    }
}

/**
 * Click and long click cover the whole row through combinedClickable, while the checkbox calls
 * onToggle on its own.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun UnifiedFileListItem(
    entry: UiFileEntry,
    selected: Boolean,
    selectionMode: Boolean,
    onClick: () -> Unit,
    onToggle: () -> Unit,
    onLongClick: () -> Unit = {},
    menu: (@Composable () -> Unit)? = null
) {
    // The highlight follows selected alone, so a selected row stays coloured even when
    // selectionMode is false.
    val bg = if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
    // The supporting line shows the modified time, then the size, or a fixed label in place of the
    // size for directories.
    ListItem(
        modifier = Modifier.background(bg).combinedClickable(onLongClick = onLongClick, onClick = onClick),
        leadingContent = {
            if (selectionMode) Checkbox(checked = selected, onCheckedChange = { onToggle() })
            else UiFileIcon(entry.name, entry.isDir)
        },
        headlineContent = { Text(entry.name, overflow = TextOverflow.Ellipsis, maxLines = 1) },
        supportingContent = {
            Text("${formatModified(entry.modified)} • ${if (entry.isDir) AppStrings.get(R.string.s_k_9d3dd9) else formatSize(entry.size)}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        },
        trailingContent = {
            if ((menu != null) && !selectionMode) {
                // The menu is drawn only when one is given and selection mode is off, so it can't
                // be opened while selecting.
                Box {
                    menu()
                }
            }
        }
    )
    // A divider follows every row, including the last.
    HorizontalDivider()
}
