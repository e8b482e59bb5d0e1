/*
 * Draws one row of the play queue inside a lazy list: a type icon, the name with a caption, and
 * up, down and remove buttons. The row takes its queue position from the pair and compares it with
 * vm.playIndex to mark the current entry. Tapping the text asks the view model to play that entry,
 * then writes false to the shared showQueueState to hide the queue. Every view-model call gets the
 * queue position, not the list index, so rows stay correct even when the two differ.
 */
package kr.renravan.ipdisk.ui

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.PlayItem

// One row of the play queue: entries pair the queue position with the item.
@Composable
internal fun LazyItemScope.MediaPlayerDialogItemContent(
    items: List<Pair<Int, PlayItem>>,
    index: Int,
    vm: AppViewModel,
    showQueueState: MutableState<Boolean>,
    ctx: Context
) {
    // index only picks the row in items, while idx is the play-queue position that every
    // view-model call below uses.
    val (idx, item) = items[index]
    // Only the row whose queue position equals vm.playIndex is highlighted, with the tinted
    // background, the accent colour and the titleSmall style.
    val isCurrent = idx == vm.playIndex
    Row(
        Modifier.fillMaxWidth().background(if (isCurrent) Color(0xFF3E2E24) else Color.Transparent).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            if (item.isVideo) Icons.Default.Movie else Icons.Default.MusicNote, null,
            Modifier.size(20.dp), if (isCurrent) QueueBrown else Color.White.copy(alpha = 0.7f)
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text the width left over by the icon and buttons, so long names are
        // cut with an ellipsis instead of pushing the buttons out. The click starts playback first
        // and then hides the queue.
        Column(Modifier.weight(1f).clickable { vm.playFromQueue(idx); showQueueState.value = false }) {
            Text(
                text  = item.name,
                color = if (isCurrent) QueueBrown else Color.White,
                style = if (isCurrent) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            // The current row puts a marker string, joined by a middle dot, before the
            // video-or-audio label, and other rows show only the label.
            Text(
                text  = if (isCurrent) "${ctx.getString(R.string.s_k_c9cd5e)} · ${if (item.isVideo) ctx.getString(R.string.s_k_0c005c) else ctx.getString(R.string.s_k_ef41ba)}" else if (item.isVideo) ctx.getString(R.string.s_k_0c005c) else ctx.getString(R.string.s_k_ef41ba),
                color = Color.White.copy(alpha = 0.55f),
                style = MaterialTheme.typography.labelSmall
            )
        }
        // Disabled at queue position 0, so moveInPlayQueue is never asked for position -1.
        IconButton(
            onClick  = { vm.moveInPlayQueue(idx, idx - 1) },
            enabled  = idx > 0,
            modifier = Modifier.size(28.dp)
        ) { Icon(Icons.Default.KeyboardArrowUp, ctx.getString(R.string.s_k_0c33e8), Modifier.size(16.dp)) }
        // The limit comes from vm.playQueue rather than items. For example, with 5 queued entries
        // the row at idx 4 is disabled, because there is no position 5.
        IconButton(
            onClick  = { vm.moveInPlayQueue(idx, idx + 1) },
            enabled  = idx < vm.playQueue.lastIndex,
            modifier = Modifier.size(28.dp)
        ) { Icon(Icons.Default.KeyboardArrowDown, ctx.getString(R.string.s_k_6afff5), Modifier.size(16.dp)) }
        // Removal is always enabled, including for the entry now playing, and removeFromPlayQueue
        // decides what happens to playback.
        IconButton(
            onClick  = { vm.removeFromPlayQueue(idx) },
            modifier = Modifier.size(28.dp)
        ) { Icon(Icons.Default.Close, ctx.getString(R.string.s_k_6fad80), Modifier.size(16.dp)) }
    }
}
