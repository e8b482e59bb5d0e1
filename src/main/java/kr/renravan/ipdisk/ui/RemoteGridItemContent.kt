/*
 * Renders one remote file or folder cell in a lazy grid. It resolves the item's full path and
 * shows either a cached thumbnail or one it loads itself. It builds a UiFileEntry with selection
 * state and folder stats from the view model, and wires the tap, select and long-press handlers.
 * The three tapEditor states are passed only to the tap action.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.TextFieldValue
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem
import kotlin.text.endsWith

internal class RemoteGridItemContent(
    private val items: List<RemoteItem>,
    private val vm: AppViewModel,
    private val profile: NasProfile,
    private val context: Context,
    private val tapEditorPath: MutableState<String?>,
    private val tapEditorValue: MutableState<TextFieldValue>,
    private val tapEditorLoading: MutableState<Boolean>
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val item = items[index]
        val isImage = isImageFileName(item.name)
        // Joins the current path and the name with exactly one slash: path "/photos" or "/photos/"
        // with name "a.jpg" both give "/photos/a.jpg".
        val imagePath = if (vm.path.endsWith("/")) vm.path + item.name else vm.path + "/" + item.name
        val cached = vm.imageThumbnails[imagePath]
        // Local state is recreated whenever imagePath changes and starts with whatever thumbnail
        // was cached at that moment.
        val bitmapState = remember(imagePath) { mutableStateOf<Bitmap?>(cached) }
        // A cached thumbnail wins over the locally loaded one
        val bitmap = cached ?: bitmapState.value
        // Loading reruns only when the path or the image flag changes; it receives the bitmap
        // currently shown and the state it writes into.
        LaunchedEffect(imagePath, isImage) {
            loadThumbnail(isImage, bitmap, vm, profile, imagePath, bitmapState)
        }
        val selected = item.name in vm.selectedNames
        val entry = UiFileEntry(
            name = item.name,
            isDir = item.isDir,
            size = item.size,
            modified = item.modified,
            kind = uiFileKind(item.name, item.isDir),
            stats = if (item.isDir) vm.folderStats(profile, vm.fullItemPath(item.name)) else null
        )
        val selectionMode = vm.selectionMode
        // Handlers are remembered so the same lambda instances survive recomposition until their
        // keys change.
        val onTap = remember(vm, item, profile, isImage, imagePath, context) {
            openFileAction(vm, item, profile, isImage, imagePath, context, tapEditorPath, tapEditorValue, tapEditorLoading)
        }
        val onSelect = remember(vm, item) { selectItemAction(vm, item) }
        val onLongPress = remember(vm, item) { longPressAction(vm, item) }
        UnifiedFileGridItem(
            entry = entry,
            selected = selected,
            selectionMode = selectionMode,
            thumbnail = bitmap,
            onClick = onTap,
            onToggle = onSelect,
            onLongClick = onLongPress,
            menu = RemoteGridItemMenu(vm, profile, item)
        )
    }
}
