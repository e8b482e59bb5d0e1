/*
 * Builds the entries of the per-item dropdown menu for a remote NAS listing, choosing them by
 * whether the item is a folder and by its file name. Every entry first clears menuExpanded so the
 * menu closes on any choice. It then either calls an AppViewModel action with the item and the
 * NasProfile, or raises one of the caller-owned Boolean flags so that a dialog shown by whoever
 * observes that flag can take over. The caller owns all the MutableState holders and reads them
 * after this menu has closed. The three editor holders are only passed through to the view model.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DriveFileRenameOutline
import androidx.compose.material.icons.filled.DriveFolderUpload
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.RemoteItem

/**
 * Emits items into the surrounding column in a fixed order: folder-only items, then file-only
 * items, then items shared by both. A plain file whose name matches no type check still gets MD5,
 * editor and extract-to-folder, followed by the shared list. Context is used only by the extract,
 * share and download actions. The remaining holders are written here and never read.
 */
@Composable
private fun ColumnScope.fileItemMenuContent(
    f: RemoteItem,
    vm: AppViewModel,
    p: NasProfile,
    context: Context,
    menuExpanded: MutableState<Boolean>,
    showInfoDialog: MutableState<Boolean>,
    infoMd5: MutableState<String?>,
    showRenameDialog: MutableState<Boolean>,
    showCopyDialog: MutableState<Boolean>,
    showMoveDialog: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>,
    showExtractDialog: MutableState<Boolean>,
    showCopyFolderDialog: MutableState<Boolean>,
    showCrossTransfer: MutableState<Boolean>,
    editorPath: MutableState<String?>,
    editorValue: MutableState<String>,
    editorLoading: MutableState<Boolean>,
) {
    // 폴더 전용 항목
    if (f.isDir) {
        // Opening a folder hands its full path and the profile to vm.open, and the menu flag is
        // cleared in the same click.
        DropdownMenuItem(
            text = { Text(AppStrings.get(R.string.open)) },
            onClick = { menuExpanded.value = false; vm.open(p, vm.fullItemPath(f.name)) },
            leadingIcon = { Icon(Icons.Filled.Folder, null) },
        )
        // 즐겨찾기 추가
        DropdownMenuItem(
            text = { Text(AppStrings.get(R.string.add_to_favorites)) },
            onClick = { menuExpanded.value = false; vm.addFavoriteItem(f, p) },
            leadingIcon = { Icon(Icons.Filled.Star, null) },
        )
        // 공유 링크 만들기
        DropdownMenuItem(
            text = { Text(AppStrings.get(R.string.create_share_link)) },
            onClick = { copyLinkFromMenu(vm, f, p, context, menuExpanded) },
            leadingIcon = { Icon(Icons.Filled.Link, null) },
        )
        // 권한 변경 (폴더)
        DropdownMenuItem(
            text = { Text(AppStrings.get(R.string.change_permission)) },
            onClick = { menuExpanded.value = false; vm.chmodItemRemote(p, f) },
            leadingIcon = { Icon(Icons.Filled.Security, null) },
        )
        // Only sets showCopyFolderDialog. Nothing is copied until the code observing that flag
        // acts on it.
        DropdownMenuItem(
            text = { Text(AppStrings.get(R.string.copy_folder_title)) },
            onClick = { menuExpanded.value = false; showCopyFolderDialog.value = true },
            leadingIcon = { Icon(Icons.Filled.ContentCopy, null) },
        )
        // 폴더 내 파일 MD5 일괄 계산 — 폴더만
        DropdownMenuItem(
            text = { Text(AppStrings.get(R.string.batch_md5)) },
            onClick = { menuExpanded.value = false; vm.batchMd5Folder(p, f) },
            leadingIcon = { Icon(Icons.Filled.Numbers, null) },
        )
    }
    // 파일 전용: MD5 계산
    if (!f.isDir) {
        // Files get a single-item hash through calcMd5Remote. Folders use the batch entry above
        // instead.
        DropdownMenuItem(
            text = { Text(AppStrings.get(R.string.calc_md5)) },
            onClick = { menuExpanded.value = false; vm.calcMd5Remote(p, f) },
            leadingIcon = { Icon(Icons.Filled.Fingerprint, null) },
        )
        // ZIP 파일이면 압축 풀기 항목 추가
        if (f.name.endsWith(".zip", ignoreCase = true)) {
            // Because ignoreCase is true, a name such as "BACKUP.ZIP" matches, while "a.zip.bak"
            // does not, since only the suffix is tested. This entry only raises showExtractDialog.
            DropdownMenuItem(
                text = { Text(AppStrings.get(R.string.extract_zip)) },
                onClick = {
                    menuExpanded.value = false
                    showExtractDialog.value = true
                },
                leadingIcon = { Icon(Icons.Filled.FolderOpen, null) },
            )
        }
        // PDF 파일이면 PDF로 보기 항목 추가
        if (isPdfFileName(f.name)) {
            // The label is a literal string rather than an AppStrings lookup, so it stays the same
            // text whatever AppStrings returns.
            DropdownMenuItem(
                text = { Text("PDF로 보기") },
                onClick = { menuExpanded.value = false; vm.viewAsPdf(p, f) },
                leadingIcon = { Icon(Icons.Filled.PictureAsPdf, null) },
            )
        }
        // The HWP, HWPX and PDF checks are separate ifs, not else branches. A name accepted by
        // more than one predicate shows one entry for each.
        if (isHwpFileName(f.name)) {
            DropdownMenuItem(
                text = { Text("HWP로 보기") },
                onClick = { menuExpanded.value = false; vm.viewAsHwp(p, f) },
                leadingIcon = { Icon(Icons.Filled.Description, null) },
            )
        }
        // HWPX 파일이면 PDF로 열기 항목 추가
        if (isHwpxFileName(f.name)) {
            // Passes the item to viewAsHwpx, which is a different view-model call from the HWP
            // viewer above.
            DropdownMenuItem(
                text = { Text("PDF로 열기") },
                onClick = { menuExpanded.value = false; vm.viewAsHwpx(p, f) },
                leadingIcon = { Icon(Icons.Filled.PictureAsPdf, null) },
            )
        }
        // 미디어 파일이면 헤더 정보·파일 정보 항목 추가
        if (isMediaFileName(f.name)) {
            // Media header info and general file info are both offered for every name accepted by
            // isMediaFileName.
            DropdownMenuItem(
                text = { Text(AppStrings.get(R.string.media_info_header)) },
                onClick = { menuExpanded.value = false; vm.mediaHeadInfoRemote(f, p) },
                leadingIcon = { Icon(Icons.Filled.Image, null) },
            )
            // Like the header entry, it passes the item before the profile, which is the reverse
            // of the calcMd5Remote argument order.
            DropdownMenuItem(
                text = { Text(AppStrings.get(R.string.file_info)) },
                onClick = { menuExpanded.value = false; vm.fileInfoRemote(f, p) },
                leadingIcon = { Icon(Icons.Filled.Description, null) },
            )
        }
        // 편집기 항목 — 텍스트 파일 여부에 따라 제목이 달라짐
        DropdownMenuItem(
            text = { Text(if (isTextFileName(f.name)) AppStrings.get(R.string.s_k_933d94) else AppStrings.get(R.string.s_k_8a94d8)) },
            onClick = {
                menuExpanded.value = false
                vm.openFileSimpleEditorRemote(f, p, editorPath, editorValue, editorLoading)
            },
            leadingIcon = { Icon(Icons.Filled.EditNote, null) },
        )
        // This entry sits outside the ".zip" check, so it appears for every non-folder item. A zip
        // file therefore shows both this direct action and the dialog-based extract entry.
        DropdownMenuItem(
            text = { Text(AppStrings.get(R.string.zip_extract_to_folder)) },
            onClick = { menuExpanded.value = false; vm.extractFileRemote(context, p, f) },
            leadingIcon = { Icon(Icons.Filled.Unarchive, null) },
        )
    }
    // From here on, entries appear for folders and files alike.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.share)) },
        onClick = { shareFromMenu(context, vm, p, f, menuExpanded) },
        leadingIcon = { Icon(Icons.Filled.Share, null) },
    )
    // Download saves a file, or every file of a folder, into Downloads/ftpDISK.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.download)) },
        onClick = { if (f.isDir) downloadFolderFromMenu(vm, f, p, menuExpanded) else downloadToDeviceFromMenu(vm, p, f, menuExpanded) },
        leadingIcon = { Icon(Icons.Filled.Download, null) },
    )
    // 정보 다이얼로그 열기 (이전 MD5 결과 초기화)
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.show_info)) },
        onClick = {
            menuExpanded.value = false
            infoMd5.value = null
            showInfoDialog.value = true
        },
        leadingIcon = { Icon(Icons.Filled.Info, null) },
    )
    // Rename, copy and move each raise their own flag only. The dialog that opens supplies the new
    // name or target.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.rename_nas_item)) },
        onClick = { menuExpanded.value = false; showRenameDialog.value = true },
        leadingIcon = { Icon(Icons.Filled.DriveFileRenameOutline, null) },
    )
    // This flag is separate from showCopyFolderDialog, so on a folder the two copy entries open
    // different dialogs.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.copy_nas_item)) },
        onClick = { menuExpanded.value = false; showCopyDialog.value = true },
        leadingIcon = { Icon(Icons.Filled.ContentCopy, null) },
    )
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.move_nas_item)) },
        onClick = { menuExpanded.value = false; showMoveDialog.value = true },
        leadingIcon = { Icon(Icons.Filled.DriveFolderUpload, null) },
    )
    // Raises showCrossTransfer for the transfer screen. No profile or item is passed here, so the
    // observer must take them from its own state.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.cross_transfer_title)) },
        onClick = { menuExpanded.value = false; showCrossTransfer.value = true },
        leadingIcon = { Icon(Icons.Filled.SwapHoriz, null) },
    )
    // Raises only the confirmation flag, so no deletion happens from the menu itself.
    DropdownMenuItem(
        text = { Text(AppStrings.get(R.string.nas_delete)) },
        onClick = { menuExpanded.value = false; showDeleteDialog.value = true },
        leadingIcon = { Icon(Icons.Filled.Delete, null) },
    )
}
