/*
 * Renders one row of the remote file list. For index i it builds a UiFileEntry from the
 * RemoteItem, the current path and the selection state. It then remembers the tap and selection
 * action objects and passes them, together with the image's thumbnail and a per-row menu, to
 * UnifiedFileListItem.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.TextFieldValue
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem

/**
 * 파일/폴더 리스트의 한 행 콘텐츠(items { ... } 본문).
 */
internal class FileScreenItemContent(
    private val items: List<RemoteItem>,
    private val vm: AppViewModel,
    private val profile: NasProfile,
    private val context: Context,
    private val tapEditorPath: MutableState<String?>,
    private val tapEditorValue: MutableState<TextFieldValue>,
    private val tapEditorLoading: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val f = items[i]
        val isImage = isImageFileName(f.name)
        // Joins path and name with exactly one slash, so both "/docs/" and "/docs" with name
        // "a.txt" give "/docs/a.txt".
        val full = if (vm.path.endsWith("/")) vm.path + f.name else "${vm.path}/${f.name}"
        val selected = f.name in vm.selectedNames
        // Folder stats are fetched only for directories, using vm.fullItemPath rather than full;
        // files get null.
        val ent = UiFileEntry(f.name, f.isDir, f.size, f.modified, uiFileKind(f.name, f.isDir), if (f.isDir) vm.folderStats(profile, vm.fullItemPath(f.name)) else null)
        val selectionMode = vm.selectionMode
        // Images load their thumbnail into vm.imageThumbnails, which the row then shows.
        LaunchedEffect(full) { if (isImage && vm.imageThumbnails[full] == null) vm.loadRemoteThumbnail(profile, full) }
        // Remembered on its inputs, so a new action is built only when one of them changes; the
        // tap-editor states are not keys.
        val onTap = remember(vm, f, profile, isImage, full, context) { FileTapAction(vm, f, profile, isImage, full, context, tapEditorPath, tapEditorValue, tapEditorLoading) }
        val onToggleSel = remember(vm, f) { selectItemAction(vm, f) }
        val onStartSel = remember(vm, f) { longPressAction(vm, f) }
        UnifiedFileListItem(
            entry = ent,
            selected = selected,
            selectionMode = selectionMode,
            thumbnail = if (isImage) vm.imageThumbnails[full] else null,
            onClick = onTap,
            onToggle = onToggleSel,
            onLongClick = onStartSel
        ) { FileItemMenu(vm, profile, f) }
    }
}
