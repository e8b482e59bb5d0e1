/*
 * Shows the NAS file browser for one profile. Every menu and dialog flag is local Compose state:
 * the top bar and the content receive the same MutableState holders, so both work from the same
 * state. Gallery, camera and video launchers upload
 * their results into the folder at vm.path. Viewer dialogs appear whenever their title on the view
 * model is non-null, and the text editor stays open while tapEditorPath is set.
 */
package kr.renravan.ipdisk.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.TextFieldValue
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile

@Composable
fun FileScreen(
    vm: AppViewModel,
    p: NasProfile,
    onExit: () -> Unit,
    onLocal: () -> Unit,
    onAudio: () -> Unit,
    onPlaylist: () -> Unit
) {
    val context = LocalContext.current
    val sortMenu = remember { mutableStateOf(false) }
    val overflowMenu = remember { mutableStateOf(false) }
    val showCreateFolder = remember { mutableStateOf(false) }
    val showNewTextFile = remember { mutableStateOf(false) }
    val showSettings = remember { mutableStateOf(false) }
    val showUpload = remember { mutableStateOf(false) }
    val isCropMode = remember { mutableStateOf(false) }   // crop mode in image zoom dialog
    val showFavorites = remember { mutableStateOf(false) }
    val showDuplicates = remember { mutableStateOf(false) }
    val showCleanup = remember { mutableStateOf(false) }
    val showFolderInfo = remember { mutableStateOf(false) }
    val showBatchDelete = remember { mutableStateOf(false) }
    val showBatchMove = remember { mutableStateOf(false) }
    val showBatchCross = remember { mutableStateOf(false) }
    val showBatchRename = remember { mutableStateOf(false) }
    val showZipCompress = remember { mutableStateOf(false) }
    val showPathJump = remember { mutableStateOf(false) }
    val tapEditorPath = remember { mutableStateOf<String?>(null) }  // full NAS path
    val tapEditorValue = remember { mutableStateOf(TextFieldValue("")) }
    val tapEditorLoading = remember { mutableStateOf(false) }
    // Recomputed on each recomposition from the profile id and current path, so the favorite state
    // follows navigation.
    val curIsFav = vm.isFavorite(p.id, vm.path)

    // Gallery selection: upload the picked items to the current folder
    val galleryLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        if (uris.isNotEmpty()) vm.uploadMultiple(p, uris, vm.path)
    }

    // Camera: upload the taken photo
    val photoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            // TakePicture reports only success, so the photo is read back from the file
            // cameraPhotoFile gives. The upload runs only if that file exists and is non-empty;
            // otherwise a toast is shown.
            val file = cameraPhotoFile(context)
            if (file.exists() && file.length() > 0) {
                // A millisecond timestamp keeps names apart between shots, for example
                // photo_12345.jpg.
                val name = "photo_${System.currentTimeMillis()}.jpg"
                // The completion callback ignores its result, so the outcome is not handled on
                // this screen.
                vm.uploadUri(p, cameraPhotoUri(context, file), name) { _, _ -> }
            } else {
                vm.toast(AppStrings.get(R.string.s_k_68a226))
            }
        }
    }

    // Video recorder: upload the returned video
    val videoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The recorded video's URI comes from the returned intent. If it is null, the upload
            // is skipped without any message.
            val uri = result.data?.data
            if (uri != null) {
                val name = "video_${System.currentTimeMillis()}.mp4"
                vm.uploadUri(p, uri, name) { _, _ -> }
            }
        }
    }

    // Back: close the topmost viewer or crop mode, else leave selection, else go up a folder, else
    // leave the screen (handleBack). up is read during composition; when it is null the current
    // folder is the root.
    val up = vm.parentPath()
    BackHandler {
        handleBack(vm, up, p, onExit, isCropMode)
    }

    // Image viewer for a remote image
    vm.viewerTitle?.let {
        // Only remote images open here. Crop mode belongs to this screen so the back handler can
        // leave it before navigating.
        if (!vm.viewerIsLocal) {
            ImageViewerDialog(vm, p, isCropMode.value) { isCropMode.value = it }
        }
    }

    // PDF viewer
    vm.pdfTitle?.let { PdfViewerDialog(vm) { vm.closePdf() } }

    // HWPX viewer
    vm.hwpxTitle?.let { HwpxViewerDialog(vm) { vm.closeHwpx() } }

    // rhwp viewer
    vm.rhwpTitle?.let { RhwpViewerDialog(vm) { vm.closeRhwp() } }

    // In-app text editor for the tapped file
    tapEditorPath.value?.let { fullPath ->
        val fname = fullPath.substringAfterLast('/')
        // The dialog title is the last path segment, for example a/b/notes.txt gives notes.txt.
        TextEditorDialog(
            vm = vm, title = fname,
            value = tapEditorValue.value, loading = tapEditorLoading.value,
            onValueChange = { tapEditorValue.value = it },
            onSave = { newText, done ->
                val path = tapEditorPath.value
                if (path != null) {
                    // The path is read from state when the user saves rather than captured
                    // earlier. If the editor was dismissed by then, nothing is saved and done is
                    // never called.
                    vm.saveTextFile(p, path, newText) { ok, msg ->
                        done(ok, msg)
                        // The editor closes only after a successful save, so a failed save keeps
                        // the edited text available for a retry.
                        if (ok) tapEditorPath.value = null
                    }
                }
            },
            onDismiss = { tapEditorPath.value = null })
    }

    // FileScreenTopBar and FileScreenContent take their arguments by position. Reordering these
    // flags or lambdas would connect them to the wrong dialogs.
    Scaffold(
        topBar = {
            FileScreenTopBar(
                vm, up, p, onExit,
                showZipCompress,
                showBatchMove,
                showBatchCross,
                showBatchRename,
                showBatchDelete,
                overflowMenu,
                onLocal, context, onAudio, onPlaylist, curIsFav,
                showFavorites,
                showUpload,
                sortMenu, showDuplicates, showCleanup,
                showFolderInfo, showPathJump,
                showCreateFolder, showNewTextFile,
                showSettings)
        },
        content = { padding: PaddingValues ->
            fileScreenContent(vm, p, showCreateFolder, showZipCompress, showNewTextFile, showPathJump,
                showUpload, galleryLauncher, context, photoLauncher, videoLauncher, showSettings,
                showDuplicates, showCleanup, showFolderInfo, showFavorites, showBatchDelete, showBatchMove, showBatchCross, showBatchRename,
                tapEditorPath, tapEditorValue, tapEditorLoading, padding)
        }
    )
}
