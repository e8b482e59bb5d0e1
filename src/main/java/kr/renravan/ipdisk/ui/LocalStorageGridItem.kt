/*
 * Renders one cell of a lazy grid of local files. It reads the file at the given index, builds a
 * UiFileEntry from its filesystem metadata, and passes that to UnifiedFileGridItem together with
 * the selection state, remembered click handlers and the screen's shared dialog states. Image
 * files also get a thumbnail, taken from the view model cache or decoded on demand.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import kr.renravan.ipdisk.data.NasProfile

/**
 * The MutableState fields are owned by the caller. They only reach the editor action and the
 * trailing content built by localGridItemContent, so dialogs opened from any cell write to state
 * the whole screen shares.
 */
internal class LocalStorageGridItem(
    private val items: List<java.io.File>,
    private val vm: AppViewModel,
    private val context: android.content.Context,
    private val editorFile: MutableState<java.io.File?>,
    private val uploadProfile: NasProfile?,
    private val uploadTargets: MutableState<List<java.io.File>>,
    private val renameTarget: MutableState<java.io.File?>,
    private val deleteTargets: MutableState<List<java.io.File>>,
    private val localMd5: MutableState<String?>,
    private val infoTarget: MutableState<java.io.File?>
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val file = items[index]
        val name = file.name
        val isImage = isImageFileName(name)
        // The cache key is the absolute path with a local: prefix, so /sdcard/a.jpg becomes
        // local:/sdcard/a.jpg. The same key is used when the decoded bitmap is stored below.
        val thumbnail = vm.imageThumbnails["local:${file.absolutePath}"]
        // Keyed on path and modification time, so a file that is edited starts over with fresh
        // state seeded from the cache instead of keeping an old decode.
        val thumbnailState = remember(file.absolutePath, file.lastModified()) { mutableStateOf(thumbnail) }
        // A cache hit wins; otherwise the locally decoded bitmap is used, or null while none
        // exists.
        val renderedThumbnail = thumbnail ?: thumbnailState.value
        // Restarts when the path, the modification time or the image status changes. Non-images
        // and items that already have a thumbnail return at once, so each key set triggers at most
        // one decode.
        LaunchedEffect(file.absolutePath, file.lastModified(), isImage) {
            if (!isImage || renderedThumbnail != null) return@LaunchedEffect
            // decodeNasThumbnail is given a callback that opens the local file's stream through
            // LocalStorageHelper; a null result leaves the cell without a thumbnail.
            val decoded = vm.decodeNasThumbnail(file.absolutePath, file.lastModified()) { token -> kr.renravan.ipdisk.data.local.LocalStorageHelper.openThumbnailInputStream(file, token ?: "") }
            // Storing the result both in the shared cache and in the local state makes the state
            // write recompose this cell immediately.
            if (decoded != null) {
                vm.cacheThumbnail("local:${file.absolutePath}", decoded)
                thumbnailState.value = decoded
            }
        }
        // Directories report size 0 and their totals from localFolderStats; files report their
        // length and no totals.
        val entry = UiFileEntry(
            name = name,
            isDir = file.isDirectory,
            size = if (file.isDirectory) 0 else file.length(),
            modified = file.lastModified(),
            kind = uiFileKind(name, file.isDirectory),
            stats = if (file.isDirectory) vm.localFolderStats(file) else null
        )
        // The handlers are remembered per file, so the same lambda instances are reused across
        // recompositions while vm, context and file stay the same.
        UnifiedFileGridItem(
            entry = entry,
            selected = vm.selectedLocalPaths.contains(file.absolutePath),
            selectionMode = vm.localSelectionMode,
            thumbnail = renderedThumbnail,
            onClick = remember(vm, context, file) { localFileEditorAction(file, vm, context, editorFile) },
            onToggle = remember(vm, file) { localFileToggleAction(vm, file) },
            onLongClick = remember(vm, file) { localFileLongPressAction(vm, file) },
            menu = localGridItemContent(vm, context, file, uploadProfile, uploadTargets, editorFile, renameTarget, deleteTargets, localMd5, infoTarget)
        )
    }
}
