/*
 * Each private extension property exposes a MutableState's value under a screen-specific name, so
 * every read and write still goes through Compose state. openTextEditor sets the editor path,
 * clears the text and marks loading, then the read callback either fills the text or reports the
 * error and clears the path. handleBack closes the topmost open layer, in a fixed priority order,
 * on each press. saveTapEditor writes the edited text to the path that openTextEditor stored, so
 * it must only run while that path is set.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem

// State accessors for the screen's menu, dialog and text editor flags, and the
// helpers that open the text editor, handle back navigation and save edited text.
private var MutableState<Boolean>.sortMenu: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.overflowMenu: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showCreateFolder: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showNewTextFile: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showSettings: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showUpload: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.isCropMode: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showFavorites: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showDuplicates: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showCleanup: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showFolderInfo: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showBatchDelete: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showBatchMove: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showBatchCross: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showBatchRename: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showZipCompress: Boolean
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.showPathJump: Boolean
    get() = value
    set(v) { value = v }

// 탭=내장 에디터에 띄우는 텍스트 문서 상태. 비어있으면 미사용.
private var MutableState<String?>.tapEditorPath: String?
    get() = value
    set(v) { value = v }
private var MutableState<TextFieldValue>.tapEditorValue: TextFieldValue
    get() = value
    set(v) { value = v }
private var MutableState<Boolean>.tapEditorLoading: Boolean
    get() = value
    set(v) { value = v }

internal fun openTextEditor(
    vm: AppViewModel, profile: NasProfile,
    tapEditorPath: MutableState<String?>,
    tapEditorValue: MutableState<TextFieldValue>,
    tapEditorLoading: MutableState<Boolean>,
    f: RemoteItem,
    remote: String = vm.fullItemPath(f.name)
) {
    tapEditorPath.tapEditorPath = remote
    // The old text is cleared first so the previous document never shows while the new one loads.
    tapEditorValue.tapEditorValue = TextFieldValue("")
    tapEditorLoading.tapEditorLoading = true
    // A non-null content counts as success even if err is also set; the loading flag is cleared on
    // both branches, so the spinner cannot stick.
    vm.readRemoteText(profile, remote) { content, err ->
        if (content != null) {
            tapEditorValue.tapEditorValue = TextFieldValue(content)
            tapEditorLoading.tapEditorLoading = false
        } else {
            // When the read fails without a message, a fixed string resource is toasted instead.
            vm.toast(err ?: AppStrings.get(R.string.s_k_2c7d19))
            // A null path marks the editor as unused, which closes it after a failed load.
            tapEditorPath.tapEditorPath = null
            tapEditorLoading.tapEditorLoading = false
        }
    }
}

// 시스템 뒤로가기: 편집기 → 보기 → 선택모드 해제 → 상위폴더 → 위임.
internal fun handleBack(
    vm: AppViewModel, up: String?, profile: NasProfile, onExit: () -> Unit,
    isCropMode: MutableState<Boolean>
) {
    // Branch order sets priority: with the viewer open in crop mode, the first back press only
    // leaves crop mode and the second closes the viewer.
    when {
        vm.rhwpTitle != null -> vm.closeRhwp()
        vm.hwpxTitle != null -> vm.closeHwpx()
        vm.pdfTitle != null -> vm.closePdf()
        vm.viewerTitle != null -> {
            if (isCropMode.isCropMode) {
                isCropMode.isCropMode = false
            } else {
                vm.closeViewer()
            }
        }
        vm.selectionMode -> vm.clearSelection()
        // A null up means there is no parent folder, so the press is handed to onExit.
        up != null -> vm.open(profile, up)
        else -> onExit()
    }
}

private fun saveTapEditor(
    vm: AppViewModel, profile: NasProfile,
    tapEditorPath: MutableState<String?>,
    text: String,
    done: (String?, String?) -> Unit
) {
    // The path must be non-null here; calling this after the editor closed throws.
    val p = tapEditorPath.tapEditorPath!!
    vm.writeRemoteText(profile, p, text, done)
}
