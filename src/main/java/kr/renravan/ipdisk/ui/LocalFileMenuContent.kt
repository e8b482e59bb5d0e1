/*
 * Builds the menu for one local file by wrapping the caller's shared state holders in remembered
 * action objects and handing them to LocalFileItemMenu, which invokes them with the file.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.io.File
import kr.renravan.ipdisk.data.NasProfile

/** 로컬 파일 항목 메뉴. */
@Composable
internal fun LocalFileMenuContent(
    vm: AppViewModel,
    context: Context,
    file: File,
    uploadProfile: NasProfile?,
    uploadTargets: MutableState<List<File>>,
    editorFile: MutableState<File?>,
    renameTarget: MutableState<File?>,
    deleteTargets: MutableState<List<File>>,
    localMd5: MutableState<String?>,
    infoTarget: MutableState<File?>,
) {
    // Keyed on profile and view model so a changed upload profile yields a new action; the other
    // actions are remembered once with no keys.
    val upload = remember(uploadProfile, vm) { UploadFileAction(uploadProfile, vm, uploadTargets) }
    val edit = remember { EditFileAction(editorFile) }
    val rename = remember { RenameFileAction(renameTarget) }
    val delete = remember { DeleteFileAction(deleteTargets) }
    val info = remember { FileInfoAction(localMd5, infoTarget) }

    LocalFileItemMenu(
        vm = vm, context = context, file = file,
        onUpload = upload, onEdit = edit, onRename = rename, onDelete = delete, onInfo = info,
    )
}
