/*
 * Renders the browsing screen for one NAS profile, driven by the shared view model vm and by
 * MutableState flags that the caller owns. Each flag shows one dialog, and confirming it calls a
 * single vm action and then sets the flag back to false, so the caller opens a dialog just by
 * setting its flag to true. Below the dialogs, a search row writes vm.query, a LaunchedEffect
 * waits out the typing before running recursive searches through vm.searchRemote, and the body
 * shows one of several views. The views are search hits, a spinner, an error with retry, an empty
 * message, a grid or a list. Selection is kept in vm.selectedNames, which the list toggles and the
 * batch dialogs read, so every batch action works on whatever is currently marked.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderZip
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile

// Body of the file screen: its dialogs, the search bar, the folder summary and the file list.
@Composable
fun fileScreenContent(
    vm: AppViewModel,
    profile: NasProfile,
    showCreateFolder: MutableState<Boolean>,
    showZipCompress: MutableState<Boolean>,
    showNewTextFile: MutableState<Boolean>,
    showPathJump: MutableState<Boolean>,
    showUpload: MutableState<Boolean>,
    galleryLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
    context: Context,
    photoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    videoLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    showSettings: MutableState<Boolean>,
    showDuplicates: MutableState<Boolean>,
    showCleanup: MutableState<Boolean>,
    showFolderInfo: MutableState<Boolean>,
    showFavorites: MutableState<Boolean>,
    showBatchDelete: MutableState<Boolean>,
    showBatchMove: MutableState<Boolean>,
    showBatchCross: MutableState<Boolean>,
    showBatchRename: MutableState<Boolean>,
    tapEditorPath: MutableState<String?>,
    tapEditorValue: MutableState<TextFieldValue>,
    tapEditorLoading: MutableState<Boolean>,
    pad: PaddingValues
) {
    // Confirm passes the typed name straight to vm.createFolder and closes the dialog in the same
    // click, so an empty name is passed on as it stands. The dialog does no checking of its own.
    if (showCreateFolder.value) {
        // rememberSaveable keeps the typed name across configuration changes while the dialog is
        // open. The other dialogs here use plain remember instead.
        val name = rememberSaveable { mutableStateOf("") }
        AlertDialog(onDismissRequest = { showCreateFolder.value = false }, confirmButton = { Button(onClick = { vm.createFolder(profile, name.value); showCreateFolder.value = false }) { Text(AppStrings.get(R.string.create)) } }, dismissButton = { TextButton(onClick = { showCreateFolder.value = false }) { Text(AppStrings.get(R.string.cancel)) } }, title = { Text(AppStrings.get(R.string.s_cr475e)) }, text = { OutlinedTextField(name.value, { name.value = it }, label = { Text(AppStrings.get(R.string.s_d4c72a)) }, singleLine = true) })
    }
    // The field holds only the base name. The ".zip" under it is supporting text and is not
    // appended here, so vm.compressSelectedToZip receives exactly what the user typed.
    if (showZipCompress.value) {
        // The default is a fixed prefix followed by System.currentTimeMillis(), taken once when
        // this block enters composition. For example, opening at millis 123456 gives the prefix
        // followed by 123456, and closing and reopening the dialog builds a new value.
        val name = remember { mutableStateOf("ftpDISK_" + System.currentTimeMillis()) }
        AlertDialog(
            onDismissRequest = { showZipCompress.value = false },
            confirmButton = {
                Button(onClick = {
                    vm.compressSelectedToZip(profile, name.value)
                    showZipCompress.value = false
                }) {
                    Text(AppStrings.get(R.string.s_zip_311578))
                }
            },
            dismissButton = {
                TextButton(onClick = { showZipCompress.value = false }) {
                    Text(AppStrings.get(R.string.cancel))
                }
            },
            title = { Text(AppStrings.get(R.string.s_zip_99b2bd)) },
            text = {
                OutlinedTextField(name.value, { name.value = it }, singleLine = true, modifier = Modifier.fillMaxWidth(), label = { Text(AppStrings.get(R.string.s_zip)) }, supportingText = { Text(".zip") })
            }
        )
    }
    // As with the zip dialog, the ".txt" shown below the field is only a hint, and
    // vm.createTextFile receives the raw field text.
    if (showNewTextFile.value) {
        // The starting name comes from a string resource and is reset each time the dialog opens,
        // because remember lives only as long as this if block.
        val name = remember { mutableStateOf(AppStrings.get(R.string.s_txt_f2ffcc)) }
        AlertDialog(
            onDismissRequest = { showNewTextFile.value = false },
            confirmButton = {
                Button(onClick = {
                    vm.createTextFile(profile, name.value)
                    showNewTextFile.value = false
                }) {
                    Text(AppStrings.get(R.string.s_k_fe6b56))
                }
            },
            dismissButton = {
                TextButton(onClick = { showNewTextFile.value = false }) {
                    Text(AppStrings.get(R.string.cancel))
                }
            },
            title = { Text(AppStrings.get(R.string.s_k_3f737b)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedTextField(
                        value = name.value,
                        onValueChange = { name.value = it },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(AppStrings.get(R.string.item)) },
                        supportingText = { Text(".txt") },
                    )
                }
            }
        )
    }

    // Confirm navigates with vm.open using the same false third argument as every other navigation
    // in this file.
    if (showPathJump.value) {
        // The field is filled with vm.path as it was when the dialog opened. Later changes to
        // vm.path while the dialog is showing do not update it.
        val path = remember { mutableStateOf(vm.path) }
        AlertDialog(
            onDismissRequest = { showPathJump.value = false },
            confirmButton = {
                Button(onClick = { vm.open(profile, path.value, false); showPathJump.value = false }) {
                    Text(AppStrings.get(R.string.s_k_2e8723))
                }
            },
            dismissButton = { TextButton(onClick = { showPathJump.value = false }) { Text(AppStrings.get(R.string.cancel)) } },
            title = { Text(AppStrings.get(R.string.s_k_1cd08b)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(path.value, { path.value = it }, singleLine = true, modifier = Modifier.fillMaxWidth(), label = { Text(AppStrings.get(R.string.s_k_27910d)) })
                }
            }
        )
    }
    // This dialog has no dismiss button, and its confirm slot holds the cancel action. Each choice
    // launches its picker and closes the dialog at once, and the picked content comes back through
    // the launcher callback, which the caller owns.
    if (showUpload.value) {
        AlertDialog(onDismissRequest = { showUpload.value = false }, title = { Text(AppStrings.get(R.string.s_k_31f0f0)) }, confirmButton = { TextButton(onClick = { showUpload.value = false }) { Text(AppStrings.get(R.string.cancel)) } }, text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Button(
                    onClick = { onGalleryClick(galleryLauncher, showUpload) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text(AppStrings.get(R.string.s_7_9270d3)) }
                // The photo and video buttons are disabled when UploadGallery reports that the
                // device can't do that action. The photo goes to the camera file that the
                // launcher's callback uploads.
                OutlinedButton(
                    enabled = UploadGallery.canTakePhoto(context),
                    onClick = { onPhotoClick(context, photoLauncher, showUpload) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text(AppStrings.get(R.string.s_5_c5c3d2)) }
                OutlinedButton(
                    enabled = UploadGallery.canRecordVideo(context),
                    onClick = { onVideoClick(videoLauncher, showUpload) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text(AppStrings.get(R.string.s_5f2bed_2186f7)) }
            }
        })
    }
    // These dialogs draw their own content and get a lambda that clears their flag. The duplicates
    // and cleanup dialogs also get a callback that opens the folder of the chosen entry.
    if (showSettings.value) SettingsDialog(vm) { showSettings.value = false }
    if (showDuplicates.value) DuplicateFilesDialog(vm, profile, false, { showDuplicates.value = false }) { entry -> openDuplicateEntryFolder(vm, profile, entry) }
    if (showCleanup.value) CleanupDialog(vm, profile, false, { showCleanup.value = false }) { entry -> openCleanupEntry(vm, profile, entry) }
    if (showFolderInfo.value) FolderInfoDialog(vm, profile, false) { showFolderInfo.value = false }
    // Tapping a row opens that folder and closes the dialog. The trailing close icon only calls
    // removeFavoriteFolder and leaves the dialog open.
    if (showFavorites.value) {
        // Only favorites whose profileId matches this profile are listed. The filter runs again on
        // every recomposition of this block.
        val favorites = vm.favorites.filter { it.profileId == profile.id }
        AlertDialog(onDismissRequest = { showFavorites.value = false }, confirmButton = { TextButton(onClick = { showFavorites.value = false }) { Text(AppStrings.get(R.string.confirm)) } }, title = { Text(AppStrings.get(R.string.s_k_6747eb)) }, text = {
            if (favorites.isEmpty()) Text(AppStrings.get(R.string.loc_no_favorites)) else Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                favorites.forEach { favorite ->
                    ListItem(headlineContent = { Text(favorite.label) }, supportingContent = { Text(favorite.path) }, leadingContent = { Icon(Icons.Default.Folder, null) }, modifier = Modifier.clickable { vm.open(profile, favorite.path, false); showFavorites.value = false }, trailingContent = { IconButton(onClick = { vm.removeFavoriteFolder(profile, favorite.path) }) { Icon(Icons.Default.Close, null) } })
                }
            }
        })
    }
    // The message reads vm.selectedNames.size when it is composed. Confirm deletes through
    // vm.deleteSelected and closes, with no further prompt.
    if (showBatchDelete.value) {
        AlertDialog(
            onDismissRequest = { showBatchDelete.value = false },
            confirmButton = { Button(onClick = { confirmBatchDelete(vm, profile, showBatchDelete) }) { Text(AppStrings.get(R.string.delete)) } },
            dismissButton = { TextButton(onClick = { showBatchDelete.value = false }) { Text(AppStrings.get(R.string.cancel)) } },
            title = { Text(AppStrings.get(R.string.s_e9e122)) },
            text = { Text("${vm.selectedNames.size}개 항목을 삭제하시겠습니까?") },
        )
    }
    // The move target is typed as a plain path; a blank one does nothing, else the trimmed path
    // goes to vm.moveSelected together with the current selection.
    if (showBatchMove.value) {
        // The target path starts at "/" each time the dialog opens, not at the current folder.
        val targetPath = remember { mutableStateOf("/") }
        AlertDialog(
            onDismissRequest = { showBatchMove.value = false },
            confirmButton = { Button(onClick = { confirmBatchMove(vm, profile, targetPath, showBatchMove) }) { Text(AppStrings.get(R.string.move)) } },
            dismissButton = { TextButton(onClick = { showBatchMove.value = false }) { Text(AppStrings.get(R.string.cancel)) } },
            title = { Text(AppStrings.get(R.string.s_e9e122)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("${vm.selectedNames.size}개 항목을 이동할 폴더 경로")
                    OutlinedTextField(targetPath.value, { targetPath.value = it }, label = { Text(AppStrings.get(R.string.path)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                }
            },
        )
    }
    // The CrossTransferDialog receives a count label built from the selection size. Its onTransfer
    // lambda sends only selected entries that are not directories, each wrapped as
    // RemoteHit(vm.path, item).
    if (showBatchCross.value) {
        val count = "선택한 ${vm.selectedNames.size}개 항목 전달"
        // For example, a selection of {a.txt, docs}, where docs is a folder, gives one picked
        // entry, a.txt. If picked ends up empty, a toast is shown instead of a transfer. The
        // selection is cleared in both cases.
        CrossTransferDialog(
            vm = vm,
            sourceProfile = profile,
            title = count,
            onDismiss = { showBatchCross.value = false },
            onTransfer = { target, path, move ->
                val picked = vm.items.filter { it.name in vm.selectedNames && !it.isDir }.map { RemoteHit(vm.path, it) }
                if (picked.isEmpty()) vm.toast(AppStrings.get(R.string.s_k_97f87a)) else vm.transferToProfile(profile, target, picked, path, move)
                vm.clearSelection()
            },
        )
    }
    // sourceNames is the selection in list form. existingNames holds every name in vm.items, not
    // just the visible or filtered ones.
    if (showBatchRename.value) {
        // onRename passes the dialog's name pairs to vm.renameRemoteItems. Closing the dialog
        // happens only through onDismiss.
        BatchRenameDialog(
            sourceNames = vm.selectedNames.toList(),
            existingNames = vm.items.map { it.name }.toSet(),
            onRename = { pairs -> vm.renameRemoteItems(profile, pairs) },
            onDismiss = { showBatchRename.value = false },
        )
    }

 // Both values are read once per composition and used as LaunchedEffect keys, so a change to
 // either cancels the running effect and starts a new one.
 val q=vm.query; val recursive=vm.searchRecursive
 // A blank query clears the hits and the searching flag right away. A recursive non-blank query
 // waits 650 ms first, so each keystroke cancels the pending delay. For example, typing "a" then
 // "ab" 200 ms apart gives one search for "ab", 650 ms after the last key. A non-blank query
 // without recursive launches nothing here.
 LaunchedEffect(q,recursive){ if(q.isBlank()){ vm.searchHits=emptyList(); vm.searching=false } else if(recursive){ delay(650); vm.searchRemote(profile,q) } }
 // pad is the padding the caller passes in. It is applied to the whole column so the content stays
 // clear of the caller's bars.
 Column(Modifier.padding(pad)) {
  ProfileFavoritesQuickBar(vm, profile)
  // The trailing slot shows progress while downloading, otherwise a clear button when there is text.
  Row(verticalAlignment=Alignment.CenterVertically){ val trailing: (@Composable () -> Unit)? = if(vm.downloading) ({ CircularProgressIndicator(Modifier.size(18.dp)) }) else if(vm.query.isNotBlank()) ({ IconButton(onClick={vm.query=""}){ Icon(Icons.Default.Close,contentDescription=null) } }) else null; OutlinedTextField(vm.query,{vm.query=it},modifier=Modifier.weight(1f).padding(8.dp),placeholder={Text("검색")},leadingIcon={Icon(Icons.Default.Search,null)},trailingIcon=trailing,keyboardOptions=KeyboardOptions(imeAction=ImeAction.Search),keyboardActions=KeyboardActions(onSearch={ vm.rememberSearch("nas",vm.query) }),singleLine=true); IconButton(onClick={vm.searchRecursive=!vm.searchRecursive}){ Icon(Icons.Default.AccountTree,AppStrings.get(R.string.s_k_2b4713),tint=if(vm.searchRecursive)green else Color.Gray) } }
  // The chips use the same "nas" history key that the search field's IME action passes to
  // vm.rememberSearch. Pressing search on the keyboard only records the query, and tapping a chip
  // sets vm.query, which restarts the effect above.
  SearchHistoryChips(vm,"nas"){vm.query=it}
QuickSortChips(vm)
FileTypeFilterChips(vm)
// The file type filter is applied on top of vm.visibleItems(). The same list feeds the summary row
// and the grid or list, so the counts always match what is drawn. Grid and list items are keyed by
// name alone, which is unique only within one folder.
val list=vm.visibleItems().filter{ matchesFileType(it.name,it.isDir,vm.fileTypeFilter) }
// The summary row appears only when there is no query and recursive search is off. It uses the q
// snapshot taken above.
if (q.isBlank() && !recursive) {
    val folders = list.count { it.isDir }
    val files = list.count { !it.isDir }
    // Only file sizes are summed. For example, files of 1024 and 2048 bytes give 3072, which
    // readable() turns into display text.
    val bytes = list.filterNot { it.isDir }.sumOf { it.size }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("폴더: 폴더 ${folders}개, 파일 ${files}개", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        // When the folder holds no files, the size text is left out and only the counts are shown.
        if (files > 0) {
            Text("크기: ${readable(bytes)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}
// The banner sits outside the weighted Box, so it takes its own height above the body instead of
// covering it.
ActiveTransferBanner(vm)
// weight(1f) gives this Box the remaining height. The branch order matters: a recursive search
// with text comes before loading and error, then come loading, error with retry, empty, and
// finally grid or list by vm.isGridView. Search hits are keyed by path plus "/" plus name, so they
// stay unique across folders. Grid cells (RemoteGridItemContent) and list rows
// (FileScreenItemContent) bring thumbnails and each item's menu; a tap toggles the selection while
// selecting and otherwise opens the item (FileTapAction), and a long press toggles it.
Box(Modifier.weight(1f), contentAlignment=Alignment.TopStart) { if(recursive&&q.isNotBlank()){ if(vm.searching)Box(Modifier.fillMaxSize(),contentAlignment=Alignment.Center){CircularProgressIndicator()} else if(vm.searchHits.isEmpty())Box(Modifier.fillMaxSize(),contentAlignment=Alignment.Center){Text(AppStrings.get(R.string.s_k_d58008))} else LazyColumn(Modifier.fillMaxSize()){item{Text("검색 결과 ${vm.searchHits.size}개",Modifier.padding(12.dp,6.dp),color=MaterialTheme.colorScheme.onSurfaceVariant,style=MaterialTheme.typography.labelSmall)};items(vm.searchHits.size,key={vm.searchHits[it].path+"/"+vm.searchHits[it].item.name}){ val h=vm.searchHits[it]; ListItem(headlineContent={Text(h.item.name)}, supportingContent={Text(h.path)}, leadingContent={Icon(if(h.item.isDir)Icons.Default.Folder else Icons.Default.Description,null)}, modifier=Modifier.clickable{ if(h.item.isDir){ vm.query=""; vm.searchRecursive=false; vm.open(profile,joinPath(h.path,h.item.name),false) } else FileTapAction(vm,h.item,profile,isImageFileName(h.item.name),joinPath(h.path,h.item.name),context,tapEditorPath,tapEditorValue,tapEditorLoading)() }) } } }
else if(vm.loading)Box(Modifier.fillMaxSize(),contentAlignment=Alignment.Center){CircularProgressIndicator()}
else if(vm.error!=null)Column(Modifier.fillMaxSize().padding(24.dp),verticalArrangement=Arrangement.Center,horizontalAlignment=Alignment.CenterHorizontally){Text(vm.error!!,color=MaterialTheme.colorScheme.error);Spacer(Modifier.height(12.dp));Button(onClick={vm.open(profile,vm.path)}){Text(AppStrings.get(R.string.retry))}}
else if(list.isEmpty())Box(Modifier.fillMaxSize(),contentAlignment=Alignment.Center){Text(AppStrings.get(R.string.s_k_13f277))}
else if(vm.isGridView) LazyVerticalGrid(columns=GridCells.Adaptive(140.dp),modifier=Modifier.fillMaxSize().padding(4.dp),verticalArrangement=Arrangement.spacedBy(4.dp),horizontalArrangement=Arrangement.spacedBy(4.dp)){ val cell=RemoteGridItemContent(list,vm,profile,context,tapEditorPath,tapEditorValue,tapEditorLoading); items(list.size,key={list[it].name}){ with(cell){ invoke(it) } } }
else LazyColumn{ val row=FileScreenItemContent(list,vm,profile,context,tapEditorPath,tapEditorValue,tapEditorLoading); items(list.size,key={list[it].name}){ with(row){ invoke(it) } } }
}
}
}
