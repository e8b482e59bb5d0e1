/*
 * Renders one row of a lazy list of local files, the list counterpart of the grid cell. It reads
 * the file at the index, builds the same UiFileEntry, and passes it to UnifiedFileListItem with
 * the selection state, remembered handlers and shared dialog states. Unlike the grid cell, it
 * loads no thumbnail.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kr.renravan.ipdisk.data.NasProfile

/**
 * The shared states only reach the editor action and the trailing content built by
 * localListItemContent.
 */
internal class LocalStorageListItem(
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
    operator fun LazyItemScope.invoke(index: Int) {
            // Indexing is unchecked, so an index outside items throws.
            val file = items[index]
            val entry = UiFileEntry(
                name = file.name,
                isDir = file.isDirectory,
                size = if (file.isDirectory) 0 else file.length(),
                modified = file.lastModified(),
                kind = uiFileKind(file.name, file.isDirectory),
                stats = if (file.isDirectory) vm.localFolderStats(file) else null
            )
            // Selection is decided by whether the absolute path is in selectedLocalPaths, so two
            // File objects for the same path always show the same state.
            UnifiedFileListItem(
                entry = entry,
                selected = vm.selectedLocalPaths.contains(file.absolutePath),
                selectionMode = vm.localSelectionMode,
                thumbnail = null,
                onClick = remember(vm, context, file) { localFileEditorAction(file, vm, context, editorFile) },
                onToggle = remember(vm, file) { localFileToggleAction(vm, file) },
                onLongClick = remember(vm, file) { localFileLongPressAction(vm, file) },
                menu = localListItemContent(vm, context, file, uploadProfile, uploadTargets, editorFile, renameTarget, deleteTargets, localMd5, infoTarget)
            )
    }
}
