/*
 * Dialogs of the file browser that the screen and the item menu open: the text editor, sending to
 * another NAS, batch rename, duplicate files, clean-up and folder info.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.data.NasProfile

/** Edits a text; Save hands the text and a done callback to onSave. */
@Composable
fun TextEditorDialog(
    vm: AppViewModel,
    title: String,
    value: TextFieldValue,
    loading: Boolean,
    onValueChange: (TextFieldValue) -> Unit,
    onSave: (String, (Boolean, String?) -> Unit) -> Unit,
    onDismiss: () -> Unit,
) {
    // Disables Save from the click until onSave calls back. The callback's result and message are
    // ignored, so only the saving flag is reset.
    var saving by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, maxLines = 1) },
        text = {
            if (loading) CircularProgressIndicator()
            else OutlinedTextField(value, onValueChange, Modifier.fillMaxWidth().heightIn(min = 200.dp, max = 400.dp),
                textStyle = LocalTextStyle.current.copy(fontFamily = FontFamily.Monospace))
        },
        confirmButton = {
            TextButton(enabled = !loading && !saving, onClick = { saving = true; onSave(value.text) { _, _ -> saving = false } }) { Text(S.save) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(S.close) } },
    )
}

/** Picks another NAS, a folder on it and whether to delete the originals; then onTransfer runs and the dialog closes. */
@Composable
fun CrossTransferDialog(
    vm: AppViewModel,
    sourceProfile: NasProfile,
    title: String,
    onTransfer: (NasProfile, String, Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Every profile except the source, matched by id. With none left, target is null and Send
    // stays disabled.
    val targets = vm.profiles.filter { it.id != sourceProfile.id }
    // Remembered without a key, so a later change to vm.profiles keeps the earlier choice.
    var target by remember { mutableStateOf(targets.firstOrNull()) }
    var folder by remember { mutableStateOf("/") }
    var move by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // The prompt and the empty radio list still follow the notice.
                if (targets.isEmpty()) Text(S.noOtherNas)
                Text(S.sendTo)
                targets.forEach { t ->
                    Row(Modifier.fillMaxWidth().clickable { target = t }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = target?.id == t.id, onClick = { target = t })
                        Text(t.name)
                    }
                }
                // Taken as typed; on Send it is trimmed, and a blank value becomes "/".
                OutlinedTextField(folder, { folder = it }, label = { Text(S.destFolder) }, singleLine = true)
                Row(Modifier.clickable { move = !move }, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(move, { move = it })
                    Text(S.moveAfterSend)
                }
            }
        },
        confirmButton = {
            TextButton(enabled = target != null, onClick = {
                target?.let { onTransfer(it, folder.trim().ifBlank { "/" }, move) }
                onDismiss()
            }) { Text(S.send) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(S.cancel) } },
    )
}

/** A new name that is blank, holds '/', repeats another new name or takes an existing name. */
fun isBad(existing: Set<String>, duplicates: Set<String>, newName: String, name: String): Boolean =
    newName.isBlank() || '/' in newName || newName in duplicates || (newName != name && newName in existing)

/** Builds new names by a RenameRule with a preview; Rename hands the changed pairs to onRename. */
@Composable
fun BatchRenameDialog(
    sourceNames: List<String>,
    existingNames: Set<String>,
    onRename: (List<Pair<String, String>>) -> Unit,
    onDismiss: () -> Unit,
) {
    // pairs, duplicates and validity are recomputed from rule on every recomposition, so the
    // preview follows each keystroke.
    var rule by remember { mutableStateOf(RenameRule()) }
    val pairs = buildRenamePairs(sourceNames, rule)
    // New names produced by more than one source: with find "-" and replace "_", "a-1" and "a_1"
    // both become "a_1", and that blocks Rename.
    val duplicates = pairs.groupBy { it.second }.filterValues { it.size > 1 }.keys
    // Names being renamed are removed from the taken set, so a swap of "a" to "b" and "b" to "a"
    // passes isBad.
    val existing = existingNames - sourceNames.toSet()
    // Any bad pair disables Rename.
    val bad = pairs.any { (name, newName) -> isBad(existing, duplicates, newName, name) }
    val row = BatchRenameDialogItem(existing, duplicates)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(S.batchRename) },
        text = {
            Column {
                // The rule fields sit in their own height-capped scroll, so the preview list below
                // stays in view.
                Column(Modifier.heightIn(max = 260.dp).verticalScroll(rememberScrollState())) {
                    OutlinedTextField(rule.prefix, { rule = rule.copy(prefix = it) }, label = { Text(S.prefix) }, singleLine = true)
                    OutlinedTextField(rule.suffix, { rule = rule.copy(suffix = it) }, label = { Text(S.suffix) }, singleLine = true)
                    OutlinedTextField(rule.find, { rule = rule.copy(find = it) }, label = { Text(S.find) }, singleLine = true)
                    OutlinedTextField(rule.replace, { rule = rule.copy(replace = it) }, label = { Text(S.replace) }, singleLine = true)
                    Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(rule.useNumber, { rule = rule.copy(useNumber = it) }); Text(S.useNumber) }
                    if (rule.useNumber) {
                        // Input that is not a number is dropped, so clearing the field puts the
                        // previous number back.
                        OutlinedTextField(rule.numberStart.toString(), { v -> v.toIntOrNull()?.let { rule = rule.copy(numberStart = it) } }, label = { Text(S.numberStart) }, singleLine = true)
                        // Clamped to 1..9: typing "12" gives 9 and "0" gives 1.
                        OutlinedTextField(rule.numberDigits.toString(), { v -> v.toIntOrNull()?.let { rule = rule.copy(numberDigits = it.coerceIn(1, 9)) } }, label = { Text(S.numberDigits) }, singleLine = true)
                        Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(rule.numberAtStart, { rule = rule.copy(numberAtStart = it) }); Text(S.numberAtStart) }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(rule.keepExtension, { rule = rule.copy(keepExtension = it) }); Text(S.keepExtension) }
                }
                LazyColumn(Modifier.heightIn(max = 200.dp)) {
                    // Rows are keyed by each pair's source name.
                    items(pairs.size, key = BatchRenameDialogItemKey({ it.first }, pairs), contentType = BatchRenameDialogItemContentType(BatchRenameDialogNullContentType, pairs)) { row(pairs[it]) }
                }
            }
        },
        confirmButton = {
            TextButton(enabled = !bad, onClick = { onRename(pairs.filter { it.first != it.second }); onDismiss() }) { Text(S.rename) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(S.cancel) } },
    )
}

// ── Duplicate files ──

@Composable fun DuplicateEntryHeadline(e: DuplicateEntry) = Text(e.name)
/**
 * Shows the entry's path under its name.
 */
@Composable fun DuplicateEntrySupporting(e: DuplicateEntry) = Text(e.path)
/**
 * A phone icon marks a local entry, and a file icon marks one on the NAS.
 */
@Composable fun DuplicateEntryLeading(e: DuplicateEntry) = Icon(if (e.isLocal) Icons.Default.PhoneAndroid else Icons.Default.InsertDriveFile, null)
/**
 * Marks the entry whose index is the group's kept one.
 */
@Composable fun DuplicateEntryTrailing(keep: Int, i: Int) { if (keep == i) Icon(Icons.Default.Check, null) }

/** Asks to delete every copy of the group but the kept one. */
fun deleteGroup(g: DuplicateGroup, keep: Int, pendingDelete: MutableState<Any?>) {
    // Setting pendingDelete opens the confirm dialog in DuplicateFilesDialog.
    pendingDelete.value = g.entries.filterIndexed { i, _ -> i != keep }
}

/** The groups of findDuplicateFiles, biggest waste first; extra copies can be deleted. */
@Composable
fun DuplicateFilesDialog(vm: AppViewModel, profile: NasProfile?, local: Boolean, onDismiss: () -> Unit, onOpen: (DuplicateEntry) -> Unit) {
    // Sorted anew on each recomposition; null means the search is still running.
    val groups = vm.duplicateGroups?.sortedWith(DuplicateGroupByWasteComparator())
    // Maps a group's position in the sorted list to the index of its kept entry.
    val keepMap = remember { mutableStateMapOf<Int, Int>() }
    // Holds the list of entries awaiting confirmation; null means no confirm dialog is shown.
    val pendingDelete = remember { mutableStateOf<Any?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(S.duplicates) },
        text = {
            when {
                groups == null -> Text(S.searching)
                groups.isEmpty() -> Text(S.duplicatesNone)
                else -> LazyColumn { items(groups.size) { DuplicateFilesItem(it, groups, keepMap, pendingDelete, onOpen, onDismiss) } }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(S.close) } },
    )
    // Shown on top while a list is pending. Confirm clears keepMap because the group positions
    // change after deletion, and it searches again whatever the delete result.
    @Suppress("UNCHECKED_CAST")
    (pendingDelete.value as? List<DuplicateEntry>)?.let { entries ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text(S.deleteMatchesTitle) },
            text = { Column { entries.forEach { Text(it.path) } } },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete.value = null
                    keepMap.clear()
                    vm.deleteDuplicateEntries(entries, profile) { _, _ -> vm.findDuplicateFiles(local, profile) }
                }) { Text(S.delete) }
            },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }) { Text(S.cancel) } },
        )
    }
}

// ── Clean-up ──

/** Large, old or empty entries of the folder tree (scanCleanup); checked ones can be deleted, a tap opens one. */
@Composable
internal fun CleanupDialog(vm: AppViewModel, profile: NasProfile?, local: Boolean, onDismiss: () -> Unit, onOpen: (CleanupEntry) -> Unit) {
    // Changing the mode clears the checks and scans again, so checked entries never mix results
    // from two modes.
    var mode by remember { mutableStateOf(CleanupMode.LARGE) }
    // null keeps the order the scan returned.
    var order by remember { mutableStateOf<Comparator<CleanupEntry>?>(null) }
    val checked = remember { mutableStateListOf<CleanupEntry>() }
    val result = vm.cleanupResult
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(S.cleanup) },
        text = {
            Column {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    CleanupMode.entries.forEach { m ->
                        FilterChip(selected = mode == m, onClick = { mode = m; checked.clear(); vm.scanCleanup(local, profile, m) }, label = { Text(AppStrings.get(m.labelRes)) })
                    }
                }
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // New comparator instances are made on every recomposition, so the selected
                    // chip is found by class instead of by identity.
                    listOf(S.sortByPath to CleanupByPath(), S.sortBySize to CleanupBySizeDesc(), S.sortByDate to CleanupByModified()).forEach { (label, c) ->
                        FilterChip(selected = order?.javaClass == c.javaClass, onClick = { order = c }, label = { Text(label) })
                    }
                }
                when {
                    result == null -> Text(S.searching)
                    result.first.isEmpty() -> Text(S.cleanupNone)
                    else -> {
                        // The order is applied only to the shown list; result itself stays as
                        // scanned.
                        val entries = order?.let { result.first.sortedWith(it) } ?: result.first
                        LazyColumn(Modifier.heightIn(max = 360.dp)) {
                            items(entries.size) { i ->
                                val e = entries[i]
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Membership uses CleanupEntry equality, so an entry stays
                                    // checked across re-sorting.
                                    Checkbox(e in checked, { if (it) checked.add(e) else checked.remove(e) })
                                    ListItem(
                                        headlineContent = { Text(e.name) },
                                        supportingContent = { Text("${e.path} · ${if (e.isDir) S.infoTypeDir else readable(e.size)} · ${fmtTime(e.modified)}") },
                                        modifier = Modifier.weight(1f).clickable { onOpen(e); onDismiss() },
                                    )
                                }
                            }
                        }
                        // Shown when the scan flagged its result as limited.
                        if (result.second) Text(S.cleanupLimited)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(enabled = checked.isNotEmpty(), onClick = {
                val entries = checked.toList()
                checked.clear()
                vm.viewModelScope.launch { vm.deleteCleanupEntriesTask(entries, profile) { _, _ -> vm.scanCleanup(local, profile, mode) } }
            }) { Text(S.deleteChecked) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(S.close) } },
    )
}

// ── Folder info ──

/** Files, folders and bytes of the current folder's whole tree. */
@Composable
fun FolderInfoDialog(vm: AppViewModel, profile: NasProfile?, local: Boolean, onDismiss: () -> Unit) {
    // The measured folder follows the pane: the local path for local, the remote path otherwise.
    val folder = if (local) vm.localPath else vm.path
    var stats by remember { mutableStateOf<FolderStats?>(null) }
    // Reruns when folder changes; stats is not reset, so the old figures stay until the new ones
    // arrive. A remote pane with no profile is never measured, and the loading text stays.
    LaunchedEffect(folder) {
        if (local) stats = withContext(Dispatchers.IO) { measureLocalFolderStats(File(folder)) }
        else if (profile != null) vm.measureFolder(profile, folder, true) { stats = it }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(S.folderInfo) },
        text = {
            Column {
                Text(folder)
                val s = stats
                // null means no measurement has arrived yet.
                if (s == null) Text(S.folderStatsLoading)
                else {
                    Text("${S.files}: ${s.files}")
                    Text("${S.folders}: ${s.folders}")
                    Text("${S.infoSize}: ${readable(s.bytes)}")
                    if (s.truncated) Text(S.cleanupLimited)
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(S.close) } },
    )
}
