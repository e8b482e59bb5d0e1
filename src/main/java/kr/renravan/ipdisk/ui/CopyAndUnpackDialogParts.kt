/*
 * Builds parts of Compose dialogs for copying and unpacking a remote item: body content with a
 * destination path field, plus confirm and cancel buttons. None of these functions holds state of
 * its own. The caller passes MutableState holders, so a content function's text field and the
 * confirm button share one destination value. Buttons close a dialog by setting its visibility
 * flag to false.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem

@Composable
fun copyDialogCancelButton(showCopyDialog: MutableState<Boolean>) {
    TextButton(onClick = {
        showCopyDialog.value = false
    }) { Text(AppStrings.get(R.string.ch_87e8_84242a)) }
}

/**
 * The text field and the confirm button both read and write through these helpers, so they always
 * see the same destination value.
 */
private fun copyDestinationText(destination: MutableState<String>): String {
    return destination.value
}

private fun setCopyDestinationText(destination: MutableState<String>, value: String) {
    destination.value = value
}

@Composable
fun copyFolderContent(f: RemoteItem, destination: MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "'" + f.name + "'과 하위 파일을 복사할 폴더 경로"
        )
        // Each keystroke is written back into destination, which recomposes the field with the new
        // text; without that write the field would not change.
        OutlinedTextField(
            value = copyDestinationText(destination),
            onValueChange = { setCopyDestinationText(destination, it) },
            label = { Text(AppStrings.get(R.string.s_500_7a2d11)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Text(AppStrings.get(R.string.s_500_59773c), style = MaterialTheme.typography.labelSmall, color = Color.Gray)
    }
}

@Composable
fun copyFolderConfirmButton(vm: AppViewModel, p: NasProfile, f: RemoteItem, destination: MutableState<String>, showCopyFolderDialog: MutableState<Boolean>) {
    Button(onClick = {
        if (!copyDestinationText(destination).isBlank()) {
            // The dialog is hidden before the copy is requested, so it closes at once instead of
            // waiting for the copy.
            showCopyFolderDialog.value = false
            vm.copyRemoteFolder(p, f.name, copyDestinationText(destination).trim())
        }
    }) { Text(AppStrings.get(R.string.ch_8093_590321)) }
}

@Composable
fun copyFolderCancelButton(showCopyFolderDialog: MutableState<Boolean>) {
    TextButton(onClick = {
        showCopyFolderDialog.value = false
    }) { Text(AppStrings.get(R.string.ch_87e8_84242a)) }
}

private fun unpackDestinationText(destination: MutableState<String>): String {
    return destination.value
}

private fun setUnpackDestinationText(destination: MutableState<String>, value: String) {
    destination.value = value
}

/**
 * Same layout as the copy content but with its own destination state and no gray line under the
 * field.
 */
@Composable
fun unpackContent(f: RemoteItem, destination: MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "'" + f.name + "'의 내용을 풀 폴더 경로"
        )
        OutlinedTextField(
            value = unpackDestinationText(destination),
            onValueChange = { setUnpackDestinationText(destination, it) },
            label = { Text(AppStrings.get(R.string.ch_7472_4301a5)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
