/*
 * Renders the overflow menu for one remote NAS entry, along with every dialog that menu can open.
 * All dialog flags and the values they show live as remembered state in this single composable.
 * Each menu item closes the menu and then either calls the view model directly or sets one flag;
 * the matching block further down draws that dialog and clears the flag on confirm or dismiss.
 * Slow work such as folder measuring, MD5, text loading and folder collection goes to view-model
 * calls whose callbacks write back into this state, which redraws the open dialog when results
 * arrive.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem
import kotlin.text.substringAfterLast

@Composable
fun FileItemMenu(vm: AppViewModel, p: NasProfile, f: RemoteItem) {
    val context = LocalContext.current
    // Every flag below is remembered per composition of this menu, so each row's menu keeps its
    // own dialogs and results apart from other rows.
    val menuExpandedState = remember { mutableStateOf(false) }
    var menuExpanded by menuExpandedState
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showRenameDialog by remember { mutableStateOf(false) }
    var showInfoDialog by remember { mutableStateOf(false) }
    // Holds the MD5 result for the info dialog; null means the compute button is shown, and it is
    // reset to null each time Info is chosen.
    var infoMd5 by remember { mutableStateOf<String?>(null) }
    var infoMd5Busy by remember { mutableStateOf(false) }
    var showMoveDialog by remember { mutableStateOf(false) }
    var showCopyDialog by remember { mutableStateOf(false) }
    var showCopyFolderDialog by remember { mutableStateOf(false) }
    var showCrossTransfer by remember { mutableStateOf(false) }
    var showExtractDialog by remember { mutableStateOf(false) }
    // A non-null editorPath is what shows the text editor dialog at the end; clearing it closes
    // the dialog.
    var editorPath by remember { mutableStateOf<String?>(null) }
    var editorValue by remember { mutableStateOf(TextFieldValue("")) }
    var editorLoading by remember { mutableStateOf(false) }
    // Folder totals for the info dialog; null shows the loading text until a cached or measured
    // value arrives.
    var folderStat by remember { mutableStateOf<FolderStats?>(null) }
    // Use cached folder totals for the info dialog; measure the folder when none are cached.
    LaunchedEffect(showInfoDialog, f.name) {
        if (showInfoDialog && f.isDir) {
            folderStat = vm.folderStats(p, vm.fullItemPath(f.name))
            // When nothing is cached, the measurement callback fills folderStat later and the
            // dialog redraws with the totals.
            if (folderStat == null) vm.measureFolder(p, vm.fullItemPath(f.name)) { folderStat = it }
        }
    }
    // The Box anchors the dropdown to the icon button so the menu opens beside this row's button.
    Box {
        IconButton(onClick = { menuExpanded = true }) { FileItemMenuIcon() }
        DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
            if (!f.isDir) {
                DropdownMenuItem(text = { Text(S.open) }, onClick = { menuExpanded = false; vm.openRemoteFile(f) })
            }
            // Unlike Open and Edit, the extract items are not filtered by item type; Extract here
            // passes the current listing path as the destination.
            DropdownMenuItem(
                text = { Text(S.extractHere) },
                onClick = { menuExpanded = false; vm.extractArchive(p, vm.fullItemPath(f.name), vm.path) }
            )
            DropdownMenuItem(
                text = { Text(S.extractTo) },
                onClick = { menuExpanded = false; showExtractDialog = true }
            )
            // Only plain files that pass isRemoteTextEditable get the edit entry; folders never
            // do.
            if (!f.isDir && isRemoteTextEditable(vm, f)) {
                DropdownMenuItem(
                    text = { Text(S.editTextFile) },
                    onClick = {
                        menuExpanded = false
                        vm.toast(S.loadingTextFile)
                        editorLoading = true
                        editorPath = vm.fullItemPath(f.name)
                        editorValue = TextFieldValue("", TextRange(0))
                        vm.openTextFileForEdit(p, f) { text ->
                            val name = f.name.substringAfterLast('/')
                            // A null or empty result clears editorPath, which closes the editor
                            // again and shows a toast instead of an empty document.
                            if (text.isNullOrEmpty()) {
                                editorPath = null
                                vm.toast("$name ${S.textFileNotEditable}")
                            } else {
                                // The selection is placed at the text's length so the cursor
                                // starts at the end, e.g. for a 120-character file it sits at
                                // offset 120.
                                editorValue = TextFieldValue(text, TextRange(text.length))
                                vm.toast("$name ${S.textFileOpened}")
                            }
                            // loading is cleared on both branches so the editor never stays in its
                            // loading state after the callback.
                            editorLoading = false
                        }
                    }
                )
            }
            DropdownMenuItem(
                text = { Text(S.rename) },
                onClick = { menuExpanded = false; showRenameDialog = true }
            )
            // One menu entry opens one of two dialogs: folders get the folder-copy dialog that
            // calls copyFolderTo, and files get the single-file copy dialog.
            DropdownMenuItem(
                text = { Text(S.copyToFolder) },
                onClick = { menuExpanded = false; if (f.isDir) showCopyFolderDialog = true else showCopyDialog = true }
            )
            DropdownMenuItem(
                text = { Text(S.moveToFolder) },
                onClick = { menuExpanded = false; showMoveDialog = true }
            )
            DropdownMenuItem(
                text = { Text(S.crossTransfer) },
                onClick = { menuExpanded = false; showCrossTransfer = true }
            )
            if (isSyncableTarget(f)) {
                // Tri-state: null means the existence check has not answered yet, and only an
                // explicit false hides the sync entries below.
                var dirExists by remember { mutableStateOf<Boolean?>(null) }
                // Keyed on Unit, so the check runs once each time this block enters composition,
                // not on every recomposition.
                LaunchedEffect(Unit) { dirExists = vm.cachedFolderExists(p, vm.fullItemPath(f.name)) }
                val pinned = vm.findPinned(p, vm.fullItemPath(f.name))
                val isPinned = pinned != null
                val blocklisted = vm.isBlocklisted(p, vm.fullItemPath(f.name))
                // The pin entry toggles: when a pin is found it is removed, and otherwise the pin
                // dialog opens; pinned!! relies on isPinned being derived from that same lookup.
                if (dirExists != false) DropdownMenuItem(
                    text = { Text(if (isPinned) S.unpinSync else S.pinAutoSync) },
                    onClick = {
                        menuExpanded = false
                        if (isPinned) { vm.removePin(p, pinned!!); vm.toast(S.unpinned) }
                        else showPinDialog(vm, p, f, context)
                    }
                )
                // The block/unblock entry is offered only for unpinned targets, so one path is
                // never pinned and blocklisted through this menu at the same time.
                if (dirExists != false && !isPinned) DropdownMenuItem(
                    text = { Text(if (blocklisted) S.unblockSync else S.blockSync) },
                    onClick = { menuExpanded = false; val adding = vm.toggleBlocklist(p, vm.fullItemPath(f.name)); vm.toast(if (adding) S.blocklisted else S.unblocklisted) }
                )
            }
            DropdownMenuItem(text = { Text(S.copyPath) }, onClick = { menuExpanded = false; vm.copyRestorePath(vm.fullItemPath(f.name)) })
            // The menu helpers of FileItemMenuActions.kt and FileItemDialogControls.kt: copy name
            // and link, share, other app, download, media, and the folder actions.
            DropdownMenuItem(text = { Text(S.copyName) }, onClick = { menuExpanded = false; copyNameAction(context, f, vm) })
            DropdownMenuItem(text = { Text(S.copyLink) }, onClick = { copyLinkFromMenu(vm, f, p, context, menuExpandedState) })
            if (f.isDir) {
                DropdownMenuItem(text = { Text(S.addFavorite) }, onClick = { menuExpanded = false; vm.addFavoriteItem(f, p) })
                DropdownMenuItem(text = { Text(S.downloadFolder) }, onClick = { downloadFolderFromMenu(vm, f, p, menuExpandedState) })
                DropdownMenuItem(text = { Text(S.playFolder) }, onClick = { playFolderFromMenu(vm, f, p, menuExpandedState) })
                DropdownMenuItem(text = { Text(S.queueFolder) }, onClick = { queueFolderFromMenu(vm, f, p, menuExpandedState) })
                DropdownMenuItem(text = { Text(S.compressFolder) }, onClick = { compressFolderFromMenu(vm, p, f, menuExpandedState) })
                DropdownMenuItem(text = { Text(S.folderStats) }, onClick = { showFolderStats(vm, p, f, menuExpandedState) })
                DropdownMenuItem(text = { Text(AppStrings.get(R.string.batch_md5)) }, onClick = { menuExpanded = false; vm.batchMd5Folder(p, f) })
            } else {
                DropdownMenuItem(text = { Text(S.share) }, onClick = { shareFromMenu(context, vm, p, f, menuExpandedState) })
                DropdownMenuItem(text = { Text(S.openWith) }, onClick = { menuExpanded = false; openFileWithExternalApp(context, vm, p, f) })
                DropdownMenuItem(text = { Text(S.downloadToDevice) }, onClick = { downloadToDeviceFromMenu(vm, p, f, menuExpandedState) })
                if (isMediaFileName(f.name)) {
                    DropdownMenuItem(text = { Text(S.play) }, onClick = { playFileFromMenu(vm, f, p, menuExpandedState) })
                    DropdownMenuItem(text = { Text(S.addToQueue) }, onClick = { addFileToQueueFromMenu(vm, f, p, menuExpandedState) })
                    DropdownMenuItem(text = { Text(AppStrings.get(R.string.media_info_header)) }, onClick = { menuExpanded = false; vm.mediaHeadInfoRemote(f, p) })
                }
                if (f.name.endsWith(".zip", ignoreCase = true)) {
                    DropdownMenuItem(text = { Text(S.buildJar) }, onClick = { menuExpanded = false; vm.buildJarRemote(listOf(vm.fullItemPath(f.name)), f.name) })
                }
            }
            DropdownMenuItem(text = { Text(S.info) }, onClick = { menuExpanded = false; infoMd5 = null; showInfoDialog = true })
            DropdownMenuItem(
                text = { Text(S.deleteAction, color = MaterialTheme.colorScheme.error) },
                onClick = { menuExpanded = false; showDeleteDialog = true }
            )
        }
    }
    if (showInfoDialog) {
        val full = vm.fullItemPath(f.name)
        // modified is read as epoch milliseconds; zero or a negative value shows "-" instead of a
        // date.
        val modStr = if (f.modified > 0) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(f.modified)) else "-"
        AlertDialog(
            onDismissRequest = { showInfoDialog = false },
            title = { Text(S.infoTitle) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    Text(f.name, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    Text("${S.infoType}: ${if (f.isDir) S.infoTypeDir else S.infoTypeFile}")
                    // Folders show the measured byte total, which stays unknown until folderStat
                    // arrives, while files show their own size.
                    Text("${S.infoSize}: ${if (f.isDir) fmtSize(folderStat?.bytes) else fmtSize(f.size)}")
                    if (f.isDir) {
                        Text("${S.folderContains}: ${folderStat?.let { S.summary(it.files, it.folders) } ?: S.folderStatsLoading}")
                    }
                    Text("${S.infoMtime}: $modStr")
                    Spacer(Modifier.height(6.dp))
                    Text(full, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.height(6.dp))
                    // Order matters: folders never offer MD5, a running computation takes priority
                    // over a previous result, and the compute button is the fallback when neither
                    // applies.
                    when {
                        f.isDir -> Text(S.infoMd5None, color = MaterialTheme.colorScheme.outline)
                        infoMd5Busy -> Text("MD5: ${S.infoMd5Calculating}")
                        infoMd5 != null -> {
                            Text("MD5: $infoMd5", fontFamily = FontFamily.Monospace)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(S.infoMd5Match, color = MaterialTheme.colorScheme.outline)
                                // This branch composes only when infoMd5 is non-null, and the
                                // button passes that value with the context to checkMd5Match.
                                TextButton(onClick = { vm.checkMd5Match(infoMd5!!, context) }) { Text(S.md5Verify) }
                            }
                        }
                        else -> TextButton(onClick = { infoMd5Busy = true; vm.computeMd5(p, full) { infoMd5 = it; infoMd5Busy = false } }) {
                            // Files over 256 MiB (268,435,456 bytes) get the large-file warning on
                            // the button; smaller files get the normal compute label.
                            Text(S.infoMd5 + (if (f.size > 256 * 1024 * 1024) ": " + S.md5LargeWarn else ": " + S.infoMd5Compute))
                        }
                    }
                    // The range is inclusive, 67,108,864 to 268,435,456 bytes: a 100 MiB file
                    // shows this note under the button, while a 300 MiB file shows only the
                    // warning on the button.
                    if (f.size in 64 * 1024 * 1024..256 * 1024 * 1024) {
                        Text(S.md5LargeTakeLong, color = MaterialTheme.colorScheme.outline)
                    }
                    if (f.isDir) {
                        Spacer(Modifier.height(8.dp))
                        Text(S.deletedSnapshots, fontWeight = FontWeight.Medium)
                        // Keeps deleted records for this profile whose path isDescendantDir
                        // accepts for this folder's full path.
                        val folderDeleted = rememberDeletedRecords(vm, p).filter { vm.isDescendantDir(full, it.path) }
                        if (folderDeleted.isEmpty()) Text(S.deletedNone, color = MaterialTheme.colorScheme.outline)
                        else folderDeleted.sortedByDescending { it.deletedAt }.take(5).forEach { r ->
                            Text("• ${MediaStoreHelper.dirOf(r.path).ifEmpty { "/" }} · ${fmtSize(r.size)} · ${fmtTime(r.deletedAt)}")
                        }
                        // Counts only the records beyond the five listed, e.g. 8 matches give five
                        // lines plus a "more" line for 3.
                        if (folderDeleted.size > 5) Text(S.deletedMore(folderDeleted.size - 5), color = MaterialTheme.colorScheme.outline)
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showInfoDialog = false }) { Text(S.close) } },
            dismissButton = {
                if (f.isDir) {
                    // Clearing folderStat first brings back the loading text while the fresh
                    // measurement runs, and the callback stores the new totals.
                    TextButton(onClick = { folderStat = null; vm.measureFolder(p, full, true) { folderStat = it } }) { Text(S.refresh) }
                }
            },
        )
    }

    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text(S.deleteAction) },
            text = { Text(S.deleteConfirmTitle(f.name)) },
            confirmButton = {
                TextButton(onClick = {
                    vm.deleteRemoteItem(p, f, trash = true)
                    showDeleteDialog = false
                }) { Text(S.delete) }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog = false }) { Text(S.cancel) } }
        )
    }

    if (showRenameDialog) {
        // Starts from the current name; the value is trimmed only when it is submitted, so leading
        // or trailing spaces typed here are dropped.
        var newName by remember { mutableStateOf(f.name) }
        AlertDialog(
            onDismissRequest = { showRenameDialog = false },
            title = { Text(S.renameTitle) },
            text = { OutlinedTextField(value = newName, onValueChange = { newName = it }, label = { Text(S.namePrompt) }, singleLine = true) },
            confirmButton = {
                TextButton(onClick = {
                    vm.renameRemoteItem(p, f, newName.trim())
                    showRenameDialog = false
                }) { Text(S.rename) }
            },
            dismissButton = { TextButton(onClick = { showRenameDialog = false }) { Text(S.cancel) } }
        )
    }

    if (showMoveDialog) {
        // The move destination starts at the root "/", not at the current folder.
        var destination by remember { mutableStateOf("/") }
        AlertDialog(
            onDismissRequest = { showMoveDialog = false },
            title = { Text(S.moveToFolder) },
            text = {
                Column {
                    Text(f.name, fontWeight = FontWeight.Bold)
                    Text(S.destFolder)
                    OutlinedTextField(value = destination, onValueChange = { destination = it }, singleLine = true)
                    Text(S.destFolderHint, style = MaterialTheme.typography.bodySmall)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    vm.moveRemoteItem(p, f, destination)
                    showMoveDialog = false
                }) { Text(S.moveAction) }
            },
            dismissButton = { TextButton(onClick = { showMoveDialog = false }) { Text(S.cancel) } }
        )
    }

    if (showCopyDialog) {
        // The single-file copy defaults to the parent path, falling back to "/" when parentPath
        // returns null.
        var destination by remember { mutableStateOf(vm.parentPath() ?: "/") }
        AlertDialog(
            onDismissRequest = { showCopyDialog = false },
            title = { Text(S.copyTitle) },
            text = {
                Column {
                    Text(f.name, fontWeight = FontWeight.Bold)
                    Text("${S.destFolder}: ${S.copySameFolder}")
                    OutlinedTextField(value = destination, onValueChange = { destination = it }, singleLine = true)
                    Text(S.destFolderHint, style = MaterialTheme.typography.bodySmall)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    vm.copyRemoteItem(p, f, destination)
                    showCopyDialog = false
                }) { Text(S.copyAction) }
            },
            dismissButton = { TextButton(onClick = { showCopyDialog = false }) { Text(S.cancel) } }
        )
    }

    if (showCopyFolderDialog) {
        // The folder copy also defaults to the root "/".
        var destination by remember { mutableStateOf("/") }
        AlertDialog(
            onDismissRequest = { showCopyFolderDialog = false },
            title = { Text(S.copyToFolder) },
            text = {
                Column {
                    Text(f.name, fontWeight = FontWeight.Bold)
                    Text(S.destFolder)
                    OutlinedTextField(value = destination, onValueChange = { destination = it }, singleLine = true)
                    Text(S.destFolderHint, style = MaterialTheme.typography.bodySmall)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    vm.copyFolderTo(p, f, destination)
                    showCopyFolderDialog = false
                }) { Text(S.copyAction) }
            },
            dismissButton = { TextButton(onClick = { showCopyFolderDialog = false }) { Text(S.cancel) } }
        )
    }

    if (showCrossTransfer) {
        CrossTransferDialog(
            vm = vm,
            sourceProfile = p,
            title = "'${f.name}' \uc804\ub2ec",
            onTransfer = { dest, destFolder, moveAfter ->
                if (f.isDir) {
                    // Folders are expanded into a file list asynchronously first; an empty result
                    // shows a toast and transfers nothing.
                    vm.collectFolderFiles(p, vm.fullItemPath(f.name)) { files ->
                        if (files.isEmpty()) {
                            vm.toast(AppStrings.get(R.string.s_k_2591e5))
                        } else {
                            vm.transferToProfile(p, dest, files, destFolder, moveAfter)
                        }
                    }
                } else {
                    // A single file is wrapped as one RemoteHit paired with the current listing
                    // path.
                    vm.transferToProfile(p, dest, listOf(RemoteHit(vm.path, f)), destFolder, moveAfter)
                }
            },
            onDismiss = { showCrossTransfer = false }
        )
    }

    if (showExtractDialog) {
        // The extract destination defaults to the current listing path, the same target that
        // Extract here uses.
        var destination by remember { mutableStateOf(vm.path) }
        AlertDialog(
            onDismissRequest = { showExtractDialog = false },
            title = { Text(S.extractTo) },
            text = {
                Column {
                    Text(f.name, fontWeight = FontWeight.Bold)
                    Text(S.extractDestFolder)
                    OutlinedTextField(value = destination, onValueChange = { destination = it }, singleLine = true)
                    Text(S.destFolderHint, style = MaterialTheme.typography.bodySmall)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    vm.extractArchive(p, vm.fullItemPath(f.name), destination)
                    showExtractDialog = false
                }) { Text(S.extractAction) }
            },
            dismissButton = { TextButton(onClick = { showExtractDialog = false }) { Text(S.cancel) } }
        )
    }

    editorPath?.let { path ->
        val fileName = path.substringAfterLast('/')
        TextEditorDialog(
            vm = vm,
            title = fileName,
            value = editorValue,
            loading = editorLoading,
            onValueChange = { editorValue = it },
            onSave = { text, done -> editorPath?.let { vm.saveTextFile(p, it, text, done) } },
            onDismiss = { editorPath = null }
        )
    }
}
