/*
 * Shows the details and actions for one remote file or folder item as a vertical stack of texts
 * and buttons. Folder statistics, the MD5 result and its busy flag come in as caller-owned state
 * holders, so this panel re-renders when they are filled in elsewhere. The checksum button hands
 * those same holders to computeMd5. Copy actions put text on the clipboard and confirm with a
 * toast through the view model.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem

// Content of the file item info: the name, type, size, folder statistics, date and path
// texts, the checksum line with its copy action, and the row of action buttons.
@Composable
private fun FileItemInfoContent(
    f: RemoteItem,
    date: String?,
    full: String,
    context: Context,
    vm: AppViewModel,
    p: NasProfile,
    folderStat: MutableState<FolderStats?>,
    infoMd5: MutableState<String?>,
    infoMd5Busy: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(AppStrings.get(R.string.loc_name_fmt, f.name))
        Text(
            "종류: " +
                    if (f.isDir) AppStrings.get(R.string.s_k_01e8dc) else AppStrings.get(R.string.s_k_d160f6)
        )
        // Files show their own size here, while folders show the statistics block below instead.
        if (!f.isDir) Text(AppStrings.get(R.string.loc_total_size_fmt, readable(f.size)))
        if (f.isDir) {
            // A null value shows a placeholder string; once set, a note line is appended when
            // truncated is true.
            val stat = folderStat.value
            Text(
                if (stat == null) AppStrings.get(R.string.s_k_3cd2c5)
                else "폴더 크기: ${readable(stat.bytes)} · 파일 ${stat.files}개 · " +
                        "폴더 ${stat.folders}개" +
                        if (stat.truncated) "\n(항목이 많아 일부만 계산했습니다)" else ""
            )
        }
        // The caller must pass a non-null date, because the assertion throws otherwise.
        Text(AppStrings.get(R.string.loc_modified_fmt, date!!))
        Text(AppStrings.get(R.string.loc_path_fmt, full))
        // 파일 MD5
        if (!f.isDir) {
            if (infoMd5.value != null) {
                Text(
                    "MD5: ${infoMd5.value}",
                    color = green,
                    modifier = Modifier.clickable {
                        // The hash is read when the text is clicked, not when it is composed, so
                        // the current value is copied.
                        copyText(context, "MD5", infoMd5.value!!); vm.toast(AppStrings.get(R.string.s_md5_6f08d5))
                    }
                )
            }
            // The button is disabled while infoMd5Busy is true, which blocks a second concurrent
            // computation; the label switches on the same flag. checksumRemoteAction sets and
            // clears it.
            TextButton(
                enabled = !infoMd5Busy.value,
                onClick = { checksumRemoteAction(vm, p, full, { infoMd5Busy.value = it }, { infoMd5.value = it }) }
            ) { Text(if (infoMd5Busy.value) AppStrings.get(R.string.s_md5_433da0) else AppStrings.get(R.string.s_md5_3bff79)) }
        }
        // 액션 버튼: 실행/복사
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            TextButton(onClick = { vm.openRemoteFile(f) }) { Text("실행") }
            // This copies the full path, not the bare name.
            TextButton(onClick = {
                copyText(context, AppStrings.get(R.string.s_k_c18481), full); vm.toast(AppStrings.get(R.string.s_k_b61a31))
            }) { Text("복사") }
        }
    }
}
