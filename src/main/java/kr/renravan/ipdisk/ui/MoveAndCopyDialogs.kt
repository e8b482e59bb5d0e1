/*
 * Shows two dialogs for one remote item, one to move it and one to copy it into a folder path the
 * user types. Each dialog is shown only while its boolean state is true. The caller owns the flags
 * and the destination text, so a dialog opens when the caller flips its flag. On confirm, a
 * non-blank path is trimmed, the dialog closes and the view model moves or copies the item out of
 * vm.path.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem

/**
 * The two dialogs are independent, so both appear if both flags are true; p, vm.path and f
 * identify the source item.
 */
@Composable
private fun MoveAndCopyDialogs(
    vm: AppViewModel,
    p: NasProfile,
    f: RemoteItem,
    showMoveDialog: MutableState<Boolean>,
    moveDestination: MutableState<String>,
    showCopyDialog: MutableState<Boolean>,
    copyDestination: MutableState<String>,
) {
    // 이동 다이얼로그
    if (showMoveDialog.value) {
        // Tapping outside the dialog only clears the flag, as Cancel does, and no view-model call
        // is made.
        AlertDialog(
            onDismissRequest = { setShowMoveDialog(showMoveDialog, false) },
            title = { Text("이동") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("'${f.name}'을(를) 이동할 폴더 경로")
                    // The typed path lives in caller-owned state that closing does not reset, so
                    // reopening shows the last entry.
                    OutlinedTextField(
                        value = readMoveDestination(moveDestination),
                        onValueChange = { writeMoveDestination(moveDestination, it) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("폴더 경로") },
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (readMoveDestination(moveDestination).isBlank()) {
                        // A blank path such as "  " leaves the dialog open and sends nothing.
                        return@Button
                    }
                    setShowMoveDialog(showMoveDialog, false); vm.moveRemoteItem(p, vm.path, f.name, readMoveDestination(moveDestination).trim()
                    ) { ok, ms ->
                    }
                }) {
                    Text("이동")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    setShowMoveDialog(showMoveDialog, false)
                }) {
                    Text("취소")
                }
            }
        )
    }

    // 복사 다이얼로그
    if (showCopyDialog.value) {
        // Works like the move dialog, but it reads copyDestination.value directly and passes the
        // whole RemoteItem instead of only its name.
        AlertDialog(
            onDismissRequest = { setShowCopyDialog(showCopyDialog, false) },
            title = { Text("복사") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("'${f.name}'을(를) 복사할 폴더 경로")
                    OutlinedTextField(
                        value = copyDestination.value,
                        onValueChange = { copyDestination.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("폴더 경로") },
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (copyDestination.value.isBlank()) {
                        // Whitespace is trimmed only after this check, so " /backup " is sent as
                        // "/backup".
                        return@Button
                    }
                    setShowCopyDialog(showCopyDialog, false); vm.copyRemoteItem(p, vm.path, f, copyDestination.value.trim()
                    ) { ok, ms ->
                    }
                }) {
                    Text("복사")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    setShowCopyDialog(showCopyDialog, false)
                }) {
                    Text("취소")
                }
            }
        )
    }

}
