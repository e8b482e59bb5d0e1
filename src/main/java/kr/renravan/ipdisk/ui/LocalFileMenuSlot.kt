/*
 * Renders the context menu for one local file, turning each menu action into a write to a
 * MutableState owned by the caller, which then shows the matching upload, editor, rename, delete
 * or info view. Several of these states are shared across files, so the last action taken wins.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kr.renravan.ipdisk.data.NasProfile
import java.io.File

internal class LocalFileMenuSlot(
    private val vm: AppViewModel,
    private val context: Context,
    private val file: File,
    private val uploadProfile: NasProfile,
    private val uploadTargets: MutableState<List<File>>,
    private val editorFile: MutableState<File?>,
    private val renameTarget: MutableState<File?>,
    private val deleteTargets: MutableState<List<File>>,
    private val localMd5: MutableState<String?>,
    private val infoTarget: MutableState<File?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed on profile and vm, so the handler is rebuilt only when those change; uploadTargets
        // is not a key.
        val uploadNow = remember(uploadProfile, vm) {
            uploadHandler(uploadProfile, vm, uploadTargets)
        }
        // With no keys, each remembered lambda is kept across recompositions, so the menu gets
        // stable callbacks.
        val openEditor = remember {
            { item: File -> editorFile.value = item }
        }
        val editName = remember {
            { item: File -> renameTarget.value = item }
        }
        val deleteName = remember {
            { item: File -> deleteTargets.value = listOf(item) }
        }
        val showMd5 = remember {
            { item: File ->
                localMd5.value = null
                infoTarget.value = item
            }
        }

        LocalFileItemMenu(
            vm = vm,
            context = context,
            file = file,
            onUploadNow = uploadNow,
            onOpenInEditor = openEditor,
            onRename = editName,
            onDelete = deleteName,
            onShowMd5 = showMd5
        )
    }
}
