/*
 * Renders one file or folder entry in two layouts, a full-width list row and a square grid card,
 * from the same inputs: the entry, its selection flag, whether selection mode is on, an optional
 * thumbnail, click, toggle and long-press callbacks, and an optional menu slot. In both layouts,
 * selection mode swaps in a checkbox and hides the menu. A thumbnail is drawn only when one is
 * passed and the entry reports itself as an image. Otherwise a folder icon or a name-based file
 * icon appears.
 */
package kr.renravan.ipdisk.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date

/**
 * Supporting text differs by kind. Files show date and size. Folders show the date plus size, file
 * count and a truncation note, and only when stats is non-null. A modified value of 0 or less
 * yields an empty date, so a file's text then starts with the separator.
 */
@Composable
fun UnifiedFileListItem(
    entry: UiFileEntry,
    selected: Boolean,
    selectionMode: Boolean,
    thumbnail: Bitmap?,
    onClick: () -> Unit,
    onToggle: () -> Unit,
    onLongClick: () -> Unit = {},
    menu: (@Composable () -> Unit)? = null
) {
    // The whole row handles both tap and long press. The selected flag only tints the container
    // with primaryContainer, leaving the default colours otherwise.
    ListItem(
        modifier = Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick),
        colors = if (selected) ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.primaryContainer) else ListItemDefaults.colors(),
        leadingContent = {
            if (selectionMode) Checkbox(checked = selected, onCheckedChange = { onToggle() })
            else if (thumbnail != null && entry.kind == UiFileKind.IMAGE) Image(bitmap = thumbnail.asImageBitmap(), contentDescription = entry.name, modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
            else Icon(if (entry.isDir) Icons.Default.Folder else resultFileIcon(entry.name), null, tint = MaterialTheme.colorScheme.primary)
        },
        headlineContent = { Text(entry.name, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight(600)) },
        supportingContent = {
            val date = if (entry.modified > 0) DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(entry.modified)) else ""
            val folderInfo = if (entry.stats != null) " · ${readable(entry.stats.bytes)} · ${entry.stats.files}개 파일${if (entry.stats.truncated) AppStrings.get(kr.renravan.ipdisk.R.string.s_k_f5cabe) else ""}" else ""
            Text(if (entry.isDir) "$date$folderInfo" else "$date  ·  ${readable(entry.size)}")
        },
        trailingContent = { if (!selectionMode && menu != null) menu() }
    )
}

@Composable
fun UnifiedFileGridItem(
    entry: UiFileEntry,
    selected: Boolean,
    selectionMode: Boolean,
    thumbnail: Bitmap?,
    onClick: () -> Unit,
    onToggle: () -> Unit,
    onLongClick: () -> Unit = {},
    menu: (@Composable () -> Unit)? = null
) {
    // aspectRatio(1f) keeps every card square, whatever column width the grid gives it.
    Card(
        modifier = Modifier
            .aspectRatio(1f)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        colors = CardDefaults.cardColors(containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant)
    ) {
        // The column stacks the preview area on top and the label row below.
        Column(Modifier.fillMaxSize()) {
            // weight(1f) hands the preview box all the height the label row leaves over, so the
            // name row keeps its natural height and the preview shrinks instead.
            Box(Modifier.fillMaxWidth().weight(1f).clip(RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) {
                // ContentScale.Crop fills the box completely and trims whatever overflows, so
                // thumbnails of any shape give cards of equal size.
                if (thumbnail != null && entry.kind == UiFileKind.IMAGE) Image(thumbnail.asImageBitmap(), entry.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                else Icon(if (entry.isDir) Icons.Default.Folder else resultFileIcon(entry.name), null, Modifier.size(42.dp), tint = MaterialTheme.colorScheme.primary)
            }
            Row(Modifier.padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The checkbox ignores the new checked value and just calls onToggle, so the
                // caller owns flipping the selection state.
                if (selectionMode) Checkbox(selected, { onToggle() })
                // The name is clipped to one line with an ellipsis. A size line appears only for
                // files; folders show no size here even when stats exist.
                Column(Modifier.weight(1f)) { Text(entry.name, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight(700)); if (!entry.isDir) Text(readable(entry.size), style = MaterialTheme.typography.labelSmall) }
                // The menu is hidden while selecting, so taps in that mode only toggle selection.
                if (!selectionMode && menu != null) menu()
            }
        }
    }
}
