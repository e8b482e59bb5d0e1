/*
 * Dialogs for the file browser screen: create a folder, zip the current selection, create a text
 * file, and jump to a typed path, plus the buttons of the upload menu. Each dialog keeps its input
 * text in remembered local state. On confirm, it calls into AppViewModel with the NasProfile p and
 * closes itself through onDismiss. Results come back as (ok, msg) callbacks. Failures are shown
 * with vm.toast, using msg or a fallback string when msg is null.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile

/**
 * Folder-name dialog; it closes on confirm only when a usable name has been typed.
 */
@Composable
private fun CreateFolderDialog(vm: AppViewModel, p: NasProfile, onDismiss: () -> Unit) {
    var folderName by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(AppStrings.get(R.string.s_k_88cd2a)) },
        text = {
            OutlinedTextField(
                value = folderName,
                onValueChange = { folderName = it },
                singleLine = true,
                label = { Text(AppStrings.get(R.string.s_k_c1e14b)) },
                modifier = Modifier.fillMaxWidth()
            )
        },
        confirmButton = {
            TextButton(
                onClick = {
                    if (folderName.isNotBlank()) {
                        // The name is trimmed before sending, so "  docs " becomes "docs". The
                        // result callback ignores both values.
                        vm.createFolder(p, folderName.trim()) { _, _ -> }
                        // Dismiss sits inside the isNotBlank check, so confirming with empty or
                        // whitespace-only input leaves the dialog open.
                        onDismiss()
                    }
                }
            ) { Text(AppStrings.get(R.string.s_tools)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(AppStrings.get(R.string.s_cancel)) }
        }
    )
}

@Composable
private fun ZipCompressDialog(vm: AppViewModel, p: NasProfile, onDismiss: () -> Unit) {
    // The archive name starts prefilled with a default string instead of empty, and it is passed
    // to compressRemoteFiles without trimming.
    var zipName by remember { mutableStateOf(AppStrings.get(R.string.s_k_d1e5b8)) }
    // On confirm, selected names are matched against vm.items and each match is wrapped with the
    // current vm.path. Only selected entries listed in the current directory become targets. The
    // targets are built before onDismiss runs.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(AppStrings.get(R.string.s_k_6354b3)) },
        text = {
            OutlinedTextField(
                value = zipName,
                onValueChange = { zipName = it },
                singleLine = true,
                label = { Text(AppStrings.get(R.string.s_k_8b5ca3)) },
                modifier = Modifier.fillMaxWidth()
            )
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val selectedItems = vm.items.filter { it.name in vm.selectedNames }
                    val targets = selectedItems.map { RemoteHit(vm.path, it) }
                    onDismiss()
                    vm.compressRemoteFiles(p, targets, zipName) { ok, msg ->
                        if (ok) {
                            // Selection is cleared only on success, so after a failure the same
                            // items stay selected for another try.
                            vm.clearSelection()
                        } else {
                            // A null msg falls back to a fixed resource string, so a failure
                            // always shows some toast.
                            vm.toast(msg ?: AppStrings.get(R.string.s_k_425859))
                        }
                    }
                }
            ) { Text(AppStrings.get(R.string.s_action_compress)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(AppStrings.get(R.string.s_cancel)) }
        }
    )
}

/**
 * Text-file dialog; unlike the folder dialog it always closes on confirm, because a blank name has
 * a fallback.
 */
@Composable
private fun NewTextFileDialog(vm: AppViewModel, p: NasProfile, onDismiss: () -> Unit) {
    // Starts empty; the placeholder shows the same default name that is used when the field is
    // left blank.
    var fileName by remember { mutableStateOf("") }
    // This dialog has no title, and its confirm label comes from the platform's
    // android.R.string.ok through stringResource rather than from AppStrings.
    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            OutlinedTextField(
                value = fileName,
                onValueChange = { fileName = it },
                singleLine = true,
                placeholder = { Text(AppStrings.get(R.string.s_txt_f2ffcc)) },
                modifier = Modifier.fillMaxWidth()
            )
        },
        confirmButton = {
            TextButton(
                onClick = {
                    // A blank name falls back to the default text file name
                    val name = fileName.trim().ifBlank { AppStrings.get(R.string.s_txt_f2ffcc) }
                    onDismiss()
                    vm.createRemoteTextFile(p, vm.path, name) { ok, msg ->
                        if (!ok) {
                            // Only failure is reported here; a successful creation produces no
                            // message from this dialog.
                            vm.toast(msg ?: AppStrings.get(R.string.s_k_657ea1))
                        }
                    }
                }
            ) { Text(stringResource(android.R.string.ok)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(AppStrings.get(R.string.s_cancel)) }
        }
    )
}

/**
 * Path-entry dialog that opens whatever directory the user types.
 */
@Composable
private fun PathJumpDialog(vm: AppViewModel, p: NasProfile, onDismiss: () -> Unit) {
    // Prefilled with the current path, so the user edits it instead of retyping it.
    var target by remember { mutableStateOf(vm.path) }
    // On confirm, the input is trimmed, a blank value becomes "/", and a missing leading slash is
    // added. For example, "docs/a" becomes "/docs/a", "   " becomes "/", and "/x" stays "/x".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(AppStrings.get(R.string.s_k_13c139)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = target,
                    onValueChange = { target = it },
                    singleLine = true,
                    label = { Text(AppStrings.get(R.string.s_k_574bd8)) },
                    placeholder = { Text(AppStrings.get(R.string.s_away)) },
                    modifier = Modifier.fillMaxWidth()
                )
                // Shows vm.path as a fixed reference below the field; it does not follow the
                // edited text.
                Text(
                    "현재 경로: ${vm.path}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val value = target.trim().ifBlank { "/" }
                    onDismiss()
                    vm.open(p, if (value.startsWith("/")) value else "/$value", true)
                }
            ) { Text(AppStrings.get(R.string.s_k_93fc94)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(AppStrings.get(R.string.s_cancel)) }
        }
    )
}

/**
 * Upload menu body. Each button forwards its own launcher and the shared showUpload state to a
 * handler; only the photo handler also receives context.
 */
@Composable
private fun UploadMenuContent(
    galleryLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
    context: Context,
    photoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    videoLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    showUpload: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = { onGalleryClick(galleryLauncher, showUpload) }) { Text(AppStrings.get(R.string.s_k_57ecfc)) }
        TextButton(onClick = { onPhotoClick(context, photoLauncher, showUpload) }) { Text(AppStrings.get(R.string.s_k_58a8ea)) }
        TextButton(onClick = { onVideoClick(videoLauncher, showUpload) }) { Text(AppStrings.get(R.string.s_k_eef6e1)) }
    }
}
