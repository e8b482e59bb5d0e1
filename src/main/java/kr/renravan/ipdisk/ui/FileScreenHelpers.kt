/*
 * Helper functions for the file screen: small click handlers that pass false for a dialog flag and
 * then launch a picker, the camera or video capture, or ask AppViewModel to open, favorite, delete
 * or move; accessors that read and write MutableState holders; and classification of files by
 * name. uiFileKind, resultFileIcon and matchesFileType each run the same family of name predicates
 * in a fixed order, so the first predicate that accepts a name decides its kind, icon or filter
 * result. FileTypeFilterChips draws one chip per label and stores the tapped chip's index in
 * vm.fileTypeFilter, which the chips also read back to mark the selected one.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderZip
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Slideshow
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import java.io.File
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.FavoriteFolder
import kr.renravan.ipdisk.data.NasProfile

internal fun onGalleryClick(galleryLauncher: ManagedActivityResultLauncher<String, List<Uri>>, showUpload: MutableState<Boolean>) {
    showUpload.value = false
    galleryLauncher.launch("*/*")
}

internal fun onPhotoClick(context: Context, photoLauncher: ManagedActivityResultLauncher<Uri, Boolean>, showUpload: MutableState<Boolean>) {
    showUpload.value = false
    // Any file already at the camera photo path is deleted, then the launcher receives a URI that
    // cameraPhotoUri builds from that same File.
    val f = cameraPhotoFile(context)
    if (f.exists()) f.delete()
    photoLauncher.launch(cameraPhotoUri(context, f))
}

internal fun onVideoClick(videoLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>, showUpload: MutableState<Boolean>) {
    showUpload.value = false
    // Launches the system video capture intent; the result arrives as an ActivityResult in
    // whatever callback videoLauncher was registered with.
    videoLauncher.launch(Intent(MediaStore.ACTION_VIDEO_CAPTURE))
}

internal fun openDuplicateEntryFolder(vm: AppViewModel, p: NasProfile, entry: DuplicateEntry) {
    // Opens the folder that holds the duplicate: "/a/b.txt" opens "/a", while a top-level "/b.txt"
    // leaves an empty prefix that ifEmpty turns into "/".
    vm.open(p, entry.path.substringBeforeLast('/').ifEmpty { "/" })
}

internal fun openCleanupEntry(vm: AppViewModel, p: NasProfile, entry: CleanupEntry) {
    // Folders open themselves; files open their parent by the same rule as the duplicate handler.
    if (entry.isDir) vm.open(p, entry.path) else vm.open(p, entry.path.substringBeforeLast('/').ifEmpty { "/" })
}

internal fun openFavoriteFolder(vm: AppViewModel, p: NasProfile, fav: FavoriteFolder, showFavorites: MutableState<Boolean>) {
    // The favorites flag is set to false before the chosen folder opens.
    showFavorites.value = false
    vm.open(p, fav.path)
}

internal fun toggleFavoriteFolder(vm: AppViewModel, p: NasProfile, fav: FavoriteFolder) {
    vm.toggleFavorite(p, fav.path)
}

internal fun confirmBatchDelete(vm: AppViewModel, p: NasProfile, showBatchDelete: MutableState<Boolean>) {
    // The dialog flag is set to false first, then deleteSelected runs on the current selection for
    // this profile.
    showBatchDelete.value = false
    vm.deleteSelected(p)
}

private fun destination(targetPath: MutableState<String>): String = targetPath.value

private fun setDestination(targetPath: MutableState<String>, value: String) {
    targetPath.value = value
}

internal fun confirmBatchMove(
    vm: AppViewModel,
    p: NasProfile,
    targetPath: MutableState<String>,
    showBatchMove: MutableState<Boolean>,
) {
    // A blank or whitespace-only destination does nothing and leaves the move dialog flag
    // untouched; otherwise the trimmed path is used, so "  /docs " becomes "/docs".
    if (destination(targetPath).isNotBlank()) {
        showBatchMove.value = false
        vm.moveSelected(p, destination(targetPath).trim())
    }
}

/**
 * Reads and writes the bitmap held in the given state; null means no thumbnail is held.
 */
internal fun thumbBmp(thumbBmp: MutableState<Bitmap?>): Bitmap? = thumbBmp.value

internal fun setThumbBmp(thumbBmp: MutableState<Bitmap?>, value: Bitmap?) {
    thumbBmp.value = value
}

/**
 * Checks run top to bottom and the first match wins: directories are FOLDER whatever their name,
 * and HWPX is tested ahead of HWP.
 */
fun uiFileKind(name: String, isDir: Boolean): UiFileKind =
    when {
        isDir -> UiFileKind.FOLDER
        isImageFileName(name) -> UiFileKind.IMAGE
        isAudioFileName(name) -> UiFileKind.AUDIO
        isVideoFileName(name) -> UiFileKind.VIDEO
        isPdfFileName(name) -> UiFileKind.PDF
        isHwpxFileName(name) -> UiFileKind.HWPX
        isHwpFileName(name) -> UiFileKind.HWP
        isExcelFileName(name) -> UiFileKind.EXCEL
        isWordFileName(name) -> UiFileKind.WORD
        isPowerPointFileName(name) -> UiFileKind.PPT
        isArchiveFileName(name) -> UiFileKind.ARCHIVE
        isTextFileName(name) -> UiFileKind.TEXT
        else -> UiFileKind.OTHER
    }

/**
 * Unlike uiFileKind, this has no audio, video or HWPX branch and tests PDF before images; names no
 * branch accepts get the generic file icon, and HWP and Word share the Description icon.
 */
fun resultFileIcon(name: String, isDir: Boolean = false): ImageVector {
    return if (isDir) {
        Icons.Default.Folder
    } else if (isPdfFileName(name)) {
        Icons.Default.PictureAsPdf
    } else if (isHwpFileName(name)) {
        Icons.Default.Description
    } else if (isExcelFileName(name)) {
        Icons.Default.TableChart
    } else if (isWordFileName(name)) {
        Icons.Default.Description
    } else if (isPowerPointFileName(name)) {
        Icons.Default.Slideshow
    } else if (isArchiveFileName(name)) {
        Icons.Default.FolderZip
    } else if (isImageFileName(name)) {
        Icons.Default.Image
    } else if (isTextFileName(name)) {
        Icons.Default.TextFields
    } else {
        Icons.AutoMirrored.Filled.InsertDriveFile
    }
}

// Folders always match; filter 6 keeps files of no known type.
fun matchesFileType(name: String, isDir: Boolean, filter: Int): Boolean =
    if (isDir) {
        true
    } else {
        when (filter) {
            // Filter 0 and any value outside 0 to 6 accept every file.
            0 -> true
            1 -> isImageFileName(name)
            2 -> isAudioFileName(name)
            3 -> isVideoFileName(name)
            // Filter 4 groups the six document predicates into one category.
            4 -> isPdfFileName(name) || isHwpFileName(name) || isHwpxFileName(name) || isExcelFileName(name) ||
                isWordFileName(name) || isPowerPointFileName(name)
            5 -> isArchiveFileName(name)
            // This is the exact complement of filters 1 to 5 combined, so text files pass here.
            6 -> !isImageFileName(name) &&
                !isAudioFileName(name) &&
                !isVideoFileName(name) &&
                !isPdfFileName(name) &&
                !isHwpFileName(name) &&
                !isHwpxFileName(name) &&
                !isExcelFileName(name) &&
                !isWordFileName(name) &&
                !isPowerPointFileName(name) &&
                !isArchiveFileName(name)
            else -> true
        }
    }

@Composable
fun FileTypeFilterChips(vm: AppViewModel) {
    // Seven labels give chip indices 0 through 6, the same range matchesFileType distinguishes.
    val labels = listOf(
        AppStrings.get(R.string.s_k_d1d0de),
        AppStrings.get(R.string.s_k_48a75a),
        AppStrings.get(R.string.s_k_57cafd),
        AppStrings.get(R.string.s_k_0c005c),
        AppStrings.get(R.string.s_k_1c73f8),
        AppStrings.get(R.string.s_k_546e8c),
        AppStrings.get(R.string.s_k_7f598d),
    )
    // Horizontal scrolling keeps every chip reachable when the row is wider than the screen.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each chip's position in labels is its filter value: tapping writes i to
        // vm.fileTypeFilter, and the chip whose index equals the stored value is shown selected
        // with a check icon.
        labels.forEachIndexed { i, label ->
            FilterChip(
                selected = vm.fileTypeFilter == i,
                onClick = { vm.fileTypeFilter = i },
                label = { Text(label) },
                leadingIcon = if (vm.fileTypeFilter == i) {
                    { Icon(Icons.Default.Check, contentDescription = null) }
                } else {
                    // Unselected chips pass null, so no leading icon is drawn.
                    null
                },
            )
        }
    }
}
