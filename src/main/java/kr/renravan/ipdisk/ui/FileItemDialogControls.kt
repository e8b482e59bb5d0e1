/*
 * Provides the buttons, fields and click actions for a file-info screen's dialogs: copying a name,
 * measuring a folder, deleting, renaming and checksumming a remote item. The composables only draw
 * controls. Their click handlers call private functions that change MutableState objects owned by
 * the caller, such as dialog visibility, the typed name and the folder stats. Those functions then
 * call AppViewModel, which returns results through callbacks. The delete and rename dialogs close
 * before their request starts, so any result arrives after the dialog is gone.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem

/** 이름 복사 — Clipboard 에 저장하고 토스트로 안내. */
internal fun copyNameAction(context: Context, f: RemoteItem, vm: AppViewModel) {
    // Copies the item's name under a label string, then shows a toast.
    copyText(context, AppStrings.get(R.string.s_k_6eb5cd), f.name)
    vm.toast(AppStrings.get(R.string.s_k_7c4984))
}

@Composable
fun InfoCloseButton(onClose: (Boolean) -> Unit) {
    // Always passes false, so the caller's handler receives false whenever the close button is
    // pressed.
    TextButton(onClick = { onClose(false) }) { Text("닫기") }
}

@Composable
fun FolderStatButton(
    f: RemoteItem,
    vm: AppViewModel,
    p: NasProfile,
    full: String, 
    folderStat: MutableState<FolderStats?>,
) {
    // Only directories get this button; for a file nothing is drawn.
    if (f.isDir) {
        TextButton(onClick = { loadFolderStats(vm, p, full, folderStat = folderStat) }) { Text("폴더 크기 계산") }
    }
}

private fun loadFolderStats(
    vm: AppViewModel,
    p: NasProfile,
    full: String,
    folderStat: MutableState<FolderStats?>,
) {
    // Clears the state first so no earlier result shows while the new measurement runs. Then it
    // calls clearFolderStats and measureFolder for the same path, and the callback stores the new
    // stats.
    folderStat.value = null
    vm.clearFolderStats(p, full)
    vm.measureFolder(p, full, true) { stats ->
        folderStat.value = stats
    }
}

@Composable
private fun DeleteConfirmText(f: RemoteItem) {
    Text("'" + f.name + "'을(를) 삭제하시겠습니까?")
}

@Composable
private fun DeleteButton(
    vm: AppViewModel,
    p: NasProfile,
    f: RemoteItem, 
    showDeleteDialog: MutableState<Boolean>,
) {
    Button(onClick = { deleteItem(vm, p, f, showDeleteDialog) }) { Text("삭제") }
}

private fun deleteItem(
    vm: AppViewModel,
    p: NasProfile,
    f: RemoteItem, 
    showDeleteDialog: MutableState<Boolean>,
) {
    // Hides the dialog at once, before the view model is asked to delete the item.
    showDeleteDialog.value = false
    vm.deleteRemoteItem(p, f.name) { ok, msg -> }
}

@Composable
private fun DeleteCancelButton(showDeleteDialog: MutableState<Boolean>) {
    TextButton(onClick = { showDeleteDialog.value = false }) { Text("취소") }
}

private fun getNewName(newName: MutableState<String>): String {
    return newName.value
}

private fun setNewName(newName: MutableState<String>, s: String) {
    newName.value = s
}

@Composable
private fun RenameField(newName: MutableState<String>) {
    val s = getNewName(newName)
    // Every keystroke is written back to the shared state, and renameItem reads that state when
    // the button is pressed.
    OutlinedTextField(value = s, onValueChange = { setNewName(newName, it) },
        label = { Text("새 이름") }, singleLine = true)
}

@Composable
private fun RenameButton(
    f: RemoteItem,
    vm: AppViewModel,
    p: NasProfile,
    newName: MutableState<String>,
    showRenameDialog: MutableState<Boolean>, 
) {
    Button(onClick = { renameItem(f, vm, p, newName, showRenameDialog) }) { Text("이름 바꾸기") }
}

private fun renameItem(
    f: RemoteItem,
    vm: AppViewModel,
    p: NasProfile,
    newName: MutableState<String>,
    showRenameDialog: MutableState<Boolean>, 
) {
    // A blank name or the current name only closes the dialog and sends no request. A different
    // name is trimmed before it is sent.
    if (getNewName(newName).isBlank() || getNewName(newName) == f.name) {
        showRenameDialog.value = false
    } else {
        showRenameDialog.value = false
        vm.renameRemoteItem(p, f.name, getNewName(newName).trim()) { ok, msg -> }
    }
}

@Composable
private fun RenameCancelButton(showRenameDialog: MutableState<Boolean>) {
    TextButton(onClick = { showRenameDialog.value = false }) { Text("취소") }
}

internal fun readMoveDestination(destination: MutableState<String>): String {
    return destination.value
}

internal fun writeMoveDestination(destination: MutableState<String>, s: String) {
    destination.value = s
}

// ===== 파일 정보 — 간편 체크섬 섹션 =====

internal fun checksumRemoteAction(
    vm: AppViewModel,
    p: NasProfile,
    full: String,
    setBusy: (Boolean) -> Unit,
    setMd5: (String?) -> Unit,
) {
    // Marks the screen busy before the request, and onChecksumResult clears it.
    setBusy(true)
    vm.checksumRemote(p, full) { md5 ->
        onChecksumResult(vm, setBusy, setMd5, md5)
    }
}

private fun onChecksumResult(
    vm: AppViewModel,
    setBusy: (Boolean) -> Unit,
    setMd5: (String?) -> Unit,
    md5: String?,
) {
    // Clears busy on every result. A null hash is stored as null and also shows a toast.
    setBusy(false)
    setMd5(md5)
    if (md5 == null) {
        vm.toast(AppStrings.get(R.string.s_k_86db2e))
    }
}
