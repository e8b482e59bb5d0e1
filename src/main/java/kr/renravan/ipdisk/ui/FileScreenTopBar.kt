/*
 * Draws the file screen's green top bar and, under it, a horizontally scrolling breadcrumb built
 * from vm.path. In selection mode the title shows how many entries are selected and the total size
 * of the selected files. Outside selection mode the title is left empty. The back arrow steps
 * through three cases in order: clear the selection, open the parent folder `up`, or exit. The
 * dialog flags are passed on to topBarActions as they are, so the caller's dialogs react to what
 * the action buttons set.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kr.renravan.ipdisk.data.NasProfile

// Top app bar of the file screen, with the clickable path breadcrumb under it.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FileScreenTopBar(
    vm: AppViewModel,
    up: String?,
    p: NasProfile,
    onExit: () -> Unit,
    showZipCompress: MutableState<Boolean>,
    showBatchMove: MutableState<Boolean>,
    showBatchCross: MutableState<Boolean>,
    showBatchRename: MutableState<Boolean>,
    showBatchDelete: MutableState<Boolean>,
    overflowMenu: MutableState<Boolean>,
    onLocal: () -> Unit,
    context: Context,
    onAudio: () -> Unit,
    onPlaylist: () -> Unit,
    isFav: Boolean,
    showFavorites: MutableState<Boolean>,
    showUpload: MutableState<Boolean>,
    sortMenu: MutableState<Boolean>,
    showDuplicates: MutableState<Boolean>,
    showCleanup: MutableState<Boolean>,
    showFolderInfo: MutableState<Boolean>,
    showPathJump: MutableState<Boolean>,
    showCreateFolder: MutableState<Boolean>,
    showNewTextFile: MutableState<Boolean>,
    showSettings: MutableState<Boolean>
) {
    // The Column stacks the app bar over the breadcrumb row, and both use the same green
    // background.
    Column {
        TopAppBar(
            title = {
                if (vm.selectionMode) {
                    // Total size of the selected files (folders are not counted)
                    val selectedFiles = vm.items.filter { vm.selectedNames.contains(it.name) && !it.isDir }
                    // The sum is a Long. If no files are selected, or only folders, it is 0 and
                    // the size part is hidden. For example, files of 1,000 and 2,000 bytes give
                    // 3,000 for readable.
                    val selectedSize = selectedFiles.sumOf { it.size }
                    val sizeText = if (selectedSize > 0L) " · ${readable(selectedSize)}" else ""
                    // The count includes folders but the size does not. Selecting two folders and
                    // one 500-byte file shows "3" followed by " · " and readable(500).
                    Text(
                        "${vm.selectedNames.size}$sizeText",
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            },
            navigationIcon = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Back first leaves selection mode without navigating. Outside selection it
                    // goes to the parent, and it exits only when there is no parent.
                    IconButton(onClick = {
                        if (vm.selectionMode) {
                            vm.clearSelection()
                        } else if (up != null) {
                            // `up` is null at the top of the tree, which is why that case falls
                            // through to onExit.
                            vm.open(p, up)
                        } else {
                            onExit()
                        }
                    }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                    // Home exits in every case, even during selection mode, and this click does
                    // not clear the selection.
                    IconButton(onClick = { onExit() }) {
                        Icon(Icons.Filled.Home, contentDescription = null)
                    }
                }
            },
            actions = {
                topBarActions(
                    vm = vm, p = p, showZipCompress = showZipCompress, showBatchMove = showBatchMove, showBatchCross = showBatchCross, showBatchRename = showBatchRename,
                    showBatchDelete = showBatchDelete, overflowMenu = overflowMenu, onLocal = onLocal, context = context, onAudio = onAudio, onPlaylist = onPlaylist, isFav = isFav,
                    showFavorites = showFavorites, showUpload = showUpload, sortMenu = sortMenu, showDuplicates = showDuplicates, showCleanup = showCleanup, showFolderInfo = showFolderInfo,
                    showPathJump = showPathJump, showCreateFolder = showCreateFolder, showNewTextFile = showNewTextFile, showSettings = showSettings
                )
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = green,
                navigationIconContentColor = Color.White,
                titleContentColor = Color.White,
                actionIconContentColor = Color.White
            )
        )
        // Long paths scroll sideways here instead of being cut off.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(green)
                .horizontalScroll(rememberScrollState())
                .padding(16.dp, 3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The profile's name is the first crumb and opens the root folder through
            // openRootFolder.
            Text(
                p.name,
                modifier = Modifier.clickable { openRootFolder(vm, p) },
                color = Color.White,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium
            )
            // Trimming slashes and dropping blank parts turns "/a//b/" into ["a", "b"]. It also
            // turns "" or "/" into an empty list.
            val segments = vm.path.trim('/').split('/').filter { it.isNotBlank() }
            // acc builds each crumb's path by adding one segment at a time.
            var acc = ""
            Text(
                " › ",
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.labelMedium
            )
            // The "/" crumb is drawn at full brightness only at the root, when there are no
            // segments.
            Text(
                "/",
                modifier = Modifier.clickable { openRootFromSlashCrumb(vm, p) },
                color = if (segments.isEmpty()) Color.White else Color.White.copy(alpha = 0.85f),
                style = MaterialTheme.typography.labelMedium
            )
            for (segment in segments) {
                // For ["a", "b"], acc becomes "/a" and then "/a/b".
                acc = "$acc/$segment"
                // The value is copied into a val so that each crumb's click lambda keeps its own
                // path. Capturing the var acc would give every crumb the last path instead.
                val target = acc
                Text(
                    " › ",
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelMedium
                )
                // The crumb of the current folder is drawn brighter
                val crumbColor = if (target == vm.path.trimEnd('/')) {
                    // vm.path has its trailing slash removed before comparing, so "/a/b/" still
                    // matches the target "/a/b".
                    Color.White
                } else {
                    Color.White.copy(alpha = 0.85f)
                }
                // A tap on a segment opens that segment's cumulative path through openTarget.
                Text(
                    segment,
                    modifier = Modifier.clickable { openTarget(vm, p, target) },
                    color = crumbColor,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}
