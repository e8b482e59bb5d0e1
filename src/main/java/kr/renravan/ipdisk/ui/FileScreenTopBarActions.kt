/*
 * Builds the file browser's top bar action row, which shows one of two button sets depending on
 * vm.selectionMode. Most buttons only set a MutableState flag supplied by the caller, and the
 * caller's dialogs read those flags and do the actual work. A few buttons call AppViewModel
 * directly: select all, invert, download, enqueue, clear, view toggle and refresh. The overflow
 * entries come from overflowMenuItems, and the sortMenu flag drives FileSortMenu, which is
 * composed after both branches.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DriveFileMove
import androidx.compose.material.icons.filled.DriveFileRenameOutline
import androidx.compose.material.icons.filled.FlipToBack
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SyncAlt
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.PlayItem

// Top bar actions: batch tools while in selection mode, otherwise view toggles, refresh and the overflow menu.
@Composable internal fun RowScope.topBarActions(
        vm: AppViewModel,
        p: NasProfile,
        onLocal: () -> Unit,
        isFav: Boolean,
        onAudio: () -> Unit,
        onPlaylist: () -> Unit,
        sortMenu: MutableState<Boolean>,
        showFavorites: MutableState<Boolean>,
        showDuplicates: MutableState<Boolean>,
        showCleanup: MutableState<Boolean>,
        showCreateFolder: MutableState<Boolean>,
        showPathJump: MutableState<Boolean>,
        showFolderInfo: MutableState<Boolean>,
        showSettings: MutableState<Boolean>,
        context: Context,
        showBatchDelete: MutableState<Boolean>,
        showBatchMove: MutableState<Boolean>,
        showBatchCross: MutableState<Boolean>,
        showBatchRename: MutableState<Boolean>,
        showZipCompress: MutableState<Boolean>,
        overflowMenu: MutableState<Boolean>,
        showUpload: MutableState<Boolean>,
        showNewTextFile: MutableState<Boolean>
) {

    // The row scrolls horizontally because the selection-mode set has ten buttons, which may not
    // fit the bar width.
    Row(modifier = Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
        if (vm.selectionMode) {
            IconButton(onClick = { vm.selectAllVisible() }) {
                Icon(Icons.Default.Inventory, "")
            }
            IconButton(onClick = { vm.invertSelectionVisible() }) {
                Icon(Icons.Default.FlipToBack, "")
            }
            // Only entries that are selected and are not directories are downloaded, each wrapped
            // as a RemoteHit with the current vm.path, and then the selection is cleared. For
            // example, selecting folder "a" and file "b.txt" downloads only b.txt. A selection
            // made only of folders still enables the button and passes an empty list.
            IconButton(onClick = {
                val files = vm.items.filter { it.name in vm.selectedNames && !it.isDir }.map { RemoteHit(vm.path, it) }
                vm.downloadFiles(p, files); vm.clearSelection()
            }, enabled = vm.selectedNames.isNotEmpty()) { Icon(Icons.Default.Download, "") }
            // Keeps selected non-directory entries that isMediaFileName accepts and marks each as
            // video or not with isVideoFileName. Each item's path is built by fullItemPath. If
            // nothing qualifies, a toast is shown instead of calling addToPlayQueue. The selection
            // is cleared in both cases.
            IconButton(onClick = {
                val items = vm.items.filter { it.name in vm.selectedNames && !it.isDir && isMediaFileName(it.name) }
                    .map { item -> PlayItem(item.name, isVideoFileName(item.name), p.id, vm.fullItemPath(item.name)) }
                if (items.isEmpty()) vm.toast(AppStrings.get(R.string.s_k_c76abf)) else vm.addToPlayQueue(items)
                vm.clearSelection()
            }, enabled = vm.selectedNames.isNotEmpty()) { Icon(Icons.Default.PlaylistAdd, "") }
            // Zip, move, cross, rename and delete only raise a flag for the caller's dialog. Like
            // download and enqueue, they stay disabled while selectedNames is empty.
            IconButton(onClick = { showZipCompress.value = true }, enabled = vm.selectedNames.isNotEmpty()) {
                Icon(Icons.Default.Archive, "")
            }
            IconButton(onClick = { showBatchMove.value = true }, enabled = vm.selectedNames.isNotEmpty()) {
                Icon(Icons.Default.DriveFileMove, "")
            }
            IconButton(onClick = { showBatchCross.value = true }, enabled = vm.selectedNames.isNotEmpty()) {
                Icon(Icons.Default.SyncAlt, "")
            }
            IconButton(onClick = { showBatchRename.value = true }, enabled = vm.selectedNames.isNotEmpty()) {
                Icon(Icons.Default.DriveFileRenameOutline, "")
            }
            IconButton(onClick = { showBatchDelete.value = true }, enabled = vm.selectedNames.isNotEmpty()) {
                Icon(Icons.Default.Delete, "")
            }
            IconButton(onClick = { vm.clearSelection() }) {
                Icon(Icons.Default.Close, "")
            }
        } else {
            IconButton(onClick = { vm.toggleSelectionMode(true) }) {
                Icon(Icons.Default.CheckBox, "")
            }
            // The icon shows the mode a tap switches to: the list icon while in grid view, and the
            // grid icon while in list view.
            IconButton(onClick = { vm.updateGridView(!vm.isGridView) }) {
                Icon(if (vm.isGridView) Icons.AutoMirrored.Filled.ViewList else Icons.Default.GridView, AppStrings.get(R.string.s_k_e2deb0))
            }
            // Refresh reopens the current vm.path with the same profile.
            IconButton(onClick = { vm.open(p, vm.path) }) {
                Icon(Icons.Default.Refresh, "")
            }
            // The Box anchors the DropdownMenu to the MoreVert button, so the menu opens at that
            // button.
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { overflowMenu.value = true }) { Icon(Icons.Default.MoreVert, "") }
                DropdownMenu(expanded = overflowMenu.value, onDismissRequest = { overflowMenu.value = false }) {
                    // Passes this DropdownMenu scope so the entries compose as menu rows. It also
                    // passes overflowMenu so an entry can collapse the menu.
                    FileScreenMenuItems(vm, p, onLocal, onAudio, onPlaylist, context, overflowMenu, isFav, showFavorites, showUpload, sortMenu, showDuplicates, showCleanup, showFolderInfo, showPathJump, showCreateFolder, showNewTextFile, showSettings)
                }
            }
        }

        // Composed outside the if/else, so the sort menu can show in either mode. Its dismiss
        // callback resets sortMenu to false.
        FileSortMenu(vm, sortMenu.value) { sortMenu.value = false }
    }
}
