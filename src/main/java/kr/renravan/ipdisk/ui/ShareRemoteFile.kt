/*
 * Builds the per-item context menu for a remote file list, along with the dialogs it opens for
 * editing text and extracting ZIPs, and helpers that hand a file to other apps. FileItemMenu keeps
 * remembered flags that decide which dialog is composed next to the DropdownMenu. Menu clicks
 * dismiss the menu first and then set those flags, so the dialogs stay up after the menu closes.
 * Remote work such as reading, writing, extracting, downloading, renaming and deleting goes
 * through AppViewModel, whose callbacks report back as toasts. The share and open helpers run in
 * the view model's scope, prepare a cache file on the IO dispatcher, then launch a chooser with a
 * FileProvider URI.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem

/**
 * Directories get only the rename and delete entries. Files also get download and share, plus edit
 * when isTextLike and JAR build and extract when isZipLike.
 */
@Composable
private fun FileItemMenu(
    vm: AppViewModel,
    expanded: Boolean,
    onDismiss: () -> Unit,
    item: RemoteItem
) {
    // With no active profile, the editor and extract dialogs are never composed and sharing does
    // nothing, even if their flags are set.
    val p = vm.activeProfile()
    val context = LocalContext.current

    // These flags live in this composable rather than in the menu, so they survive onDismiss
    // closing the menu.
    var showEditor       by remember { mutableStateOf(false) }
    // The edit click assigns this just before it sets showEditor, which is why onSave can force it
    // non-null.
    var editorPath       by remember { mutableStateOf<String?>(null) }
    var showExtractDialog by remember { mutableStateOf(false) }
    var extractDest      by remember { mutableStateOf("") }
    var renameTo         by remember { mutableStateOf<String?>(null) }

    // 이름 변경 다이얼로그
    renameTo?.let { name ->
        AlertDialog(
            onDismissRequest = { renameTo = null },
            title = { Text("이름 변경") },
            text  = { OutlinedTextField(value = name, onValueChange = { renameTo = it }, singleLine = true) },
            confirmButton = {
                Button(onClick = {
                    renameTo = null
                    if (p != null && name.isNotBlank() && name != item.name) vm.renameRemoteItem(p, item.name, name.trim()) { _, _ -> }
                }) { Text("변경") }
            },
            dismissButton = { TextButton(onClick = { renameTo = null }) { Text("취소") } }
        )
    }

    // 텍스트 편집기
    if (showEditor && p != null) {
        TextEditorDialog(
            vm      = vm,
            p       = p,
            item    = item,
            context = context,
            onDismiss = { showEditor = false },
            onSave  = { text, done -> vm.writeRemoteText(p, editorPath!!, text, done) }
        )
    }

    // ZIP 추출 다이얼로그
    if (showExtractDialog && p != null) {
        AlertDialog(
            onDismissRequest = { showExtractDialog = false },
            title = { Text("압축 해제") },
            text  = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("ZIP을 해제할 대상 경로를 입력하세요.")
                    OutlinedTextField(
                        value         = extractDest,
                        onValueChange = { extractDest = it },
                        singleLine    = true,
                        placeholder   = { Text("/") },
                        label         = { Text("대상 경로（기본 /）") })
                }
            },
            confirmButton = {
                Button(onClick = {
                    // 대상 경로가 비어 있으면 아무것도 하지 않음
                    if (extractDest.isNotBlank()) {
                        // The dialog closes before the remote extraction starts, so it never waits
                        // on the call.
                        showExtractDialog = false
                        // The source is the item's full path and the destination is trimmed. The
                        // result code is ignored, and only a non-null message becomes a toast.
                        vm.extractRemoteZip(p, vm.fullItemPath(item.name), extractDest.trim()) { code, msg ->
                            if (msg != null) vm.toast(msg)
                        }
                    }
                }) { Text("해제") }
            },
            dismissButton = {
                TextButton(onClick = { showExtractDialog = false }) { Text("취소") }
            }
        )
    }

    // Rename and delete sit outside the file-only block, so they are the only entries a directory
    // shows.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier.background(T.bgCard)
    ) {
        // Entries in this block are for files only, and the Divider closes the block off from the
        // shared rename and delete entries.
        if (!item.isDir) {
            // 텍스트 파일: 편집기 열기
            if (isTextFileName(item.name)) {
                DropdownMenuItem(
                    text = { Text("텍스트 보기 / 편집") },
                    leadingIcon = { Text("🔤") },
                    onClick = {
                        onDismiss()
                        editorPath = vm.fullItemPath(item.name)
                        showEditor = true
                    }
                )
            }

            DropdownMenuItem(
                text = { Text("다운로드") },
                leadingIcon = { Text("⬇️") },
                onClick = { onDismiss(); p?.let { vm.downloadToDevice(it, item) } }
            )

            DropdownMenuItem(
                text = { Text("공유") },
                leadingIcon = { Text("🔗") },
                onClick = {
                    onDismiss()
                    p?.let { shareRemoteFile(context, vm, it, item) }
                }
            )

            // JAR 빌드
            if (item.name.endsWith(".zip", ignoreCase = true)) {
                // Passes a one-element list holding this archive's full path, and the item name as
                // the second argument.
                DropdownMenuItem(
                    text = { Text("JAR 빌드") },
                    leadingIcon = { Text("📦") },
                    onClick = {
                        onDismiss()
                        vm.buildJarRemote(listOf(vm.fullItemPath(item.name)), item.name)
                    }
                )
            }

            // ZIP 압축 해제
            if (item.name.endsWith(".zip", ignoreCase = true)) {
                // The destination is prefilled with the current directory. The "/" placeholder
                // shows only if the user clears the field, and a blank value is then refused by
                // the confirm button.
                DropdownMenuItem(
                    text = { Text("압축 해제") },
                    leadingIcon = { Text("📂") },
                    onClick = {
                        onDismiss()
                        extractDest = vm.path
                        showExtractDialog = true
                    }
                )
            }

            Divider()
        }

        // 이름 변경
        DropdownMenuItem(
            text = { Text("이름 변경") },
            leadingIcon = { Text("✏️") },
            onClick = { onDismiss(); renameTo = item.name }
        )

        // 삭제
        DropdownMenuItem(
            text = { Text("삭제", color = AccentRed) },
            leadingIcon = { Text("🗑") },
            onClick = { onDismiss(); p?.let { vm.deleteRemoteItem(it, item.name) { _, _ -> } } }
        )
    }
}

// ─── 텍스트 편집기 다이얼로그 ──────────────────────────────────────────────
@Composable
private fun TextEditorDialog(
    vm: AppViewModel,
    p: NasProfile,
    item: RemoteItem,
    context: Context,
    onDismiss: () -> Unit,
    onSave: (String, (Int, String?) -> Unit) -> Unit
) {
    // content stays null until the read callback runs, which shows the loading text. draftRaw is
    // the working copy, and dirty compares it with content.
    var content  by remember { mutableStateOf<String?>(null) }
    var draftRaw by remember { mutableStateOf("") }
    var dirty    by remember { mutableStateOf(false) }
    var saving   by remember { mutableStateOf(false) }

    // Keyed on the full path, so the read reruns only when that path changes, not on every
    // recomposition. A failed read is toasted and closes the editor.
    LaunchedEffect(vm.fullItemPath(item.name)) {
        vm.readRemoteText(p, vm.fullItemPath(item.name)) { c, err ->
            if (c == null) { vm.toast(err ?: ""); onDismiss() }
            content  = c
            draftRaw = c ?: ""
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(item.name, maxLines = 1) },
        text  = {
            content?.let { original ->
                // 작은 파일은 단순 OutlinedTextField, 큰 파일은 LazyColumn (LineEditor 유사)
                if (draftRaw.length < 50_000) {
                    // Under 50,000 characters the whole text is one multi-line field. The branch
                    // is checked again on each change to draftRaw, so an edit that crosses the
                    // limit switches to the per-line view. dirty is recomputed on every edit, so
                    // undoing a change disables Save again.
                    OutlinedTextField(
                        value         = draftRaw,
                        onValueChange = { draftRaw = it; dirty = it != original },
                        modifier      = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 300.dp, max = 400.dp),
                        textStyle = LocalTextStyle.current.copy(
                            fontFamily = FontFamily.Monospace, fontSize = 12.sp),
                        singleLine = false)
                } else {
                    // 대용량: LazyColumn (LineEditor 유사 — 줄 단위)
                    val lines = remember(draftRaw) { draftRaw.split("\n") }
                    // Each line gets its own single-line field with a 1-based number label. An
                    // edit replaces that index in a copy of lines and rejoins the copy with "\n".
                    // For example, with lines ["a","b"], typing "c" in row 2 makes draftRaw
                    // "a\nc".
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().heightIn(max = 400.dp)) {
                        itemsIndexed(lines) { idx, line ->
                            OutlinedTextField(
                                value         = line,
                                onValueChange = { new ->
                                    val newLines = lines.toMutableList().also { it[idx] = new }
                                    draftRaw = newLines.joinToString("\n")
                                    dirty    = draftRaw != original
                                },
                                modifier      = Modifier.fillMaxWidth(),
                                textStyle     = LocalTextStyle.current.copy(
                                    fontFamily = FontFamily.Monospace, fontSize = 12.sp),
                                label         = { Text("${idx + 1}", fontSize = 9.sp) },
                                singleLine    = true)
                        }
                    }
                }
            } ?: Text("로딩 중…")
        },
        confirmButton = {
            Button(
                enabled  = dirty && !saving,
                onClick  = {
                    saving = true
                    onSave(draftRaw) { code, msg ->
                        saving = false
                        // The dialog closes after any reply, whatever the code is, and only a
                        // non-null message is toasted.
                        if (msg != null) vm.toast(msg)
                        onDismiss()
                    }
                }) {
                // While saving, a small spinner replaces the label, and the button stays disabled
                // because enabled requires !saving.
                if (saving) CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
                else Text("저장")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("닫기") }
        }
    )
}

// ─── 유틸 ──────────────────────────────────────────────────────────────────
fun shareRemoteFile(context: Context, vm: AppViewModel, p: NasProfile, f: RemoteItem) {
    vm.toast("'${f.name}' 공유를 준비합니다.")
    // The work runs in the view model's scope rather than a composition scope, so it carries on
    // after the menu leaves the screen.
    vm.viewModelScope.launch {
        // The file is downloaded into the cache as "share_<millis>_<name>", so repeated shares of
        // the same name get separate files; a failed download is toasted and nothing is shared.
        val cacheFile = downloadLocalFile(vm, f, context, p) ?: return@launch
        runCatching {
            // The authority is the package name plus ".fileprovider" and must match the app's
            // declared provider. getUriForFile throws for a file outside the provider's paths, and
            // onFailure turns that into a toast.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", cacheFile)
            val intent = Intent(Intent.ACTION_SEND).apply {
                // The MIME type comes from the file name alone, through getMimeTypeForFileName.
                type = getMimeTypeForFileName(f.name)
                putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the receiving app read the content URI without needing any storage
                // permission of its own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // The item name is used as the chooser title; NEW_TASK lets a non-Activity context start it.
            context.startActivity(Intent.createChooser(intent, f.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure { vm.toast("공유 실패: ${it.message}") }
    }
}

/**
 * Downloads the file into the cache (openRemoteFileLocal) and points an ACTION_VIEW chooser at it.
 */
fun openFileWithExternalApp(context: Context, vm: AppViewModel, p: NasProfile, f: RemoteItem) {
    vm.toast("'${f.name}' 열기를 준비합니다.")
    vm.viewModelScope.launch {
        val cacheFile = openRemoteFileLocal(vm, f, context, p) ?: return@launch
        runCatching {
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", cacheFile)
            // Asks the resolver for a type first and falls back to the name-based guess when that
            // returns null.
            val mime = context.contentResolver.getType(uri) ?: getMimeTypeForFileName(f.name)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mime)
                // NEW_TASK lets startActivity work when the context is not an Activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Any exception, whether from getUriForFile or from startActivity, shows the same "no
            // app found" toast.
            context.startActivity(Intent.createChooser(intent, f.name))
        }.onFailure { vm.toast("파일을 열 수 있는 앱을 찾지 못했습니다.") }
    }
}

/**
 * Delegates to guessMime, and both the share and open helpers take their MIME fallback from it.
 */
fun getMimeTypeForFileName(fileName: String): String = guessMime(fileName)
