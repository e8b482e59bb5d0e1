/*
 * Menu actions for one remote file or folder entry, each handed to AppViewModel. Every action
 * first collapses the menu through fileItemMenuSetExpanded, then builds the item's full remote
 * path with vm.fullItemPath(f.name). Folder actions go through vm.collectFolderFiles, so their
 * work runs later in a callback with the gathered file list. The text reader shares three editor
 * states with onTextRead: it sets them before the remote read starts, and the callback settles
 * them once the result arrives.
 */
package kr.renravan.ipdisk.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import java.net.URLEncoder
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.PlayItem
import kr.renravan.ipdisk.data.RemoteItem

internal fun shareFromMenu(context: Context, vm: AppViewModel, p: NasProfile, f: RemoteItem, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    shareRemoteFile(context, vm, p, f)
}

/**
 * Copies the full remote path as plain text under the clip label "path", then shows a confirmation
 * toast.
 */
internal fun copyPathFromMenu(vm: AppViewModel, f: RemoteItem, context: Context, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    val full = vm.fullItemPath(f.name)
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("path", full))
    vm.toast(AppStrings.get(R.string.s_k_b61a31))
}

/** 대상의 ipdisk:// 열기 링크를 클립보드에 복사한다. */
internal fun copyLinkFromMenu(vm: AppViewModel, f: RemoteItem, p: NasProfile, context: Context, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    // URLEncoder uses form encoding, so '/' and spaces are escaped too: "/music/a b.mp3" becomes
    // "%2Fmusic%2Fa+b.mp3", and whatever parses the link must decode with the same rules.
    val encodedPath = URLEncoder.encode(vm.fullItemPath(f.name), "UTF-8")
    // The profile id goes into the query unencoded, while the path is the encoded value from the
    // line above.
    val link = "ipdisk://open?profile=${p.id}&path=$encodedPath"
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("ftpDISK link", link))
    vm.toast(AppStrings.get(R.string.s_ftpdisk_041099))
}

internal fun downloadFolderFromMenu(vm: AppViewModel, f: RemoteItem, p: NasProfile, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    val dirPath = vm.fullItemPath(f.name)
    // The file list arrives asynchronously; an empty folder shows a toast instead of starting a
    // download with nothing in it.
    vm.collectFolderFiles(p, dirPath) { files ->
        if (files.isEmpty()) vm.toast(AppStrings.get(R.string.s_k_2e7d9f)) else vm.downloadFiles(p, files)
    }
}

internal fun playFolderFromMenu(vm: AppViewModel, f: RemoteItem, p: NasProfile, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    val dirPath = vm.fullItemPath(f.name)
    // The folder path is passed along with its files, so the play call gets both the files and the
    // folder they came from.
    vm.collectFolderFiles(p, dirPath) { files -> vm.playNasFolder(p, dirPath, files) }
}

internal fun queueFolderFromMenu(vm: AppViewModel, f: RemoteItem, p: NasProfile, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    val dirPath = vm.fullItemPath(f.name)
    vm.collectFolderFiles(p, dirPath) { files -> vm.addNasFolderToQueue(p, dirPath, files) }
}

/**
 * 폴더의 파일 개수·총 용량을 토스트로 안내한다.
 */
internal fun showFolderStats(vm: AppViewModel, p: NasProfile, f: RemoteItem, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    val dirPath = vm.fullItemPath(f.name)
    // The callback supplies a file count and a byte total, and readable() formats the total for
    // the toast text.
    vm.folderStats(p, dirPath) { count, bytes ->
        vm.toast("${count}개 파일 · ${readable(bytes)}")
    }
}

/**
 * 폴더 안의 파일을 모아 폴더 이름과 함께 원격 압축을 요청한다.
 */
internal fun compressFolderFromMenu(vm: AppViewModel, p: NasProfile, f: RemoteItem, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    val dirPath = vm.fullItemPath(f.name)
    // The folder's own name, f.name, is passed on so compressFiles can use it as the archive name.
    vm.collectFolderFiles(p, dirPath) { files -> compressFiles(vm, p, f, files) }
}

/**
 * An empty list shows a toast and sends no compression request. On failure the server message is
 * shown, or a fallback string when it is null. Success shows nothing here.
 */
internal fun compressFiles(vm: AppViewModel, p: NasProfile, f: RemoteItem, files: List<RemoteHit>) {
    if (files.isEmpty()) {
        vm.toast(AppStrings.get(R.string.s_k_238d9b))
    } else {
        vm.compressRemoteFiles(p, files, f.name) { ok, failMsg ->
            if (!ok) vm.toast(failMsg ?: AppStrings.get(R.string.s_k_425859))
        }
    }
}

internal fun downloadToDeviceFromMenu(vm: AppViewModel, p: NasProfile, f: RemoteItem, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    vm.downloadToDevice(p, f)
}

private fun openPdfFromMenu(vm: AppViewModel, p: NasProfile, f: RemoteItem, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    vm.openPdfRemote(p, vm.fullItemPath(f.name), f.name)
}

private fun openRhwpFromMenu(vm: AppViewModel, p: NasProfile, f: RemoteItem, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    vm.openRhwpRemote(p, vm.fullItemPath(f.name), f.name)
}

private fun openHwpxFromMenu(vm: AppViewModel, p: NasProfile, f: RemoteItem, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    vm.openHwpxRemote(p, vm.fullItemPath(f.name), f.name)
}

internal fun playFileFromMenu(vm: AppViewModel, f: RemoteItem, p: NasProfile, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    // A single-item list is built from name, video flag, profile id and full path, and the same
    // shape is used when queueing.
    vm.playMedia(listOf(PlayItem(f.name, isVideoFileName(f.name), p.id, vm.fullItemPath(f.name))))
}

internal fun addFileToQueueFromMenu(vm: AppViewModel, f: RemoteItem, p: NasProfile, menuExpanded: MutableState<Boolean>) {
    fileItemMenuSetExpanded(menuExpanded, false)
    vm.addToPlayQueue(listOf(PlayItem(f.name, isVideoFileName(f.name), p.id, vm.fullItemPath(f.name))))
}

/** 원격 파일 내용을 읽어 편집기로 연다. 텍스트 파일이 아니면 안내만 하고 그대로 읽는다. */
private fun readTextFromMenu(
    vm: AppViewModel,
    f: RemoteItem,
    p: NasProfile,
    menuExpanded: MutableState<Boolean>,
    editorPath: MutableState<String?>,
    editorValue: MutableState<TextFieldValue>,
    editorLoading: MutableState<Boolean>,
) {
    fileItemMenuSetExpanded(menuExpanded, false)
    val remote = vm.fullItemPath(f.name)
    // Path, empty text and loading flag are set before the read starts, so the editor shows the
    // new file loading rather than the previous file's text.
    fileItemMenuSetEditorPath(editorPath, remote)
    fileItemMenuSetEditorValue(editorValue, TextFieldValue(""))
    fileItemMenuSetEditorLoading(editorLoading, true)
    // The non-text warning is only a toast, and the read still goes ahead.
    if (!isTextFileName(f.name)) vm.toast(AppStrings.get(R.string.s_k_dea0f2))
    vm.readRemoteText(p, remote) { content, failMsg ->
        onTextRead(vm, editorValue, editorLoading, editorPath, content, failMsg)
    }
}

internal fun onTextRead(
    vm: AppViewModel,
    editorValue: MutableState<TextFieldValue>,
    editorLoading: MutableState<Boolean>,
    editorPath: MutableState<String?>,
    content: String?,
    failMsg: String?,
) {
    // A null content means the read failed. The loading flag is cleared in both branches, and on
    // failure editorPath is reset to null after the toast.
    if (content != null) {
        fileItemMenuSetEditorValue(editorValue, TextFieldValue(content))
        fileItemMenuSetEditorLoading(editorLoading, false)
    } else {
        vm.toast(failMsg ?: AppStrings.get(R.string.s_k_2c7d19))
        fileItemMenuSetEditorPath(editorPath, null)
        fileItemMenuSetEditorLoading(editorLoading, false)
    }
}
