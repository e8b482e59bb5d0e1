/*
 * Private accessor pairs that read and write the value of a Compose MutableState holder supplied
 * by the caller, covering a file screen's menu, dialog, MD5, transfer, extract, editor and
 * folder-stats flags. None of the functions keeps state of its own: each call goes straight to the
 * holder passed in, so two calls share state only when they are given the same holder. Compose
 * tracks reads of snapshot state, so a getter called during composition subscribes that scope, and
 * a setter's write schedules it to recompose. No call order is required.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

// 메뉴, 다이얼로그, 추출, 파일 편집 상태 저장용입니다.
// 파일 항목 메뉴가 열리고 다이얼로그가 표시되는 상태를 저장합니다.
private fun getMenuExpanded(menuExpanded: MutableState<Boolean>): Boolean = menuExpanded.value
/**
 * Each flag lives in its own holder, so closing the menu and opening a dialog are two separate
 * writes that the caller must make.
 */
internal fun fileItemMenuSetExpanded(menuExpanded: MutableState<Boolean>, value: Boolean) { menuExpanded.value = value }
private fun getShowDeleteDialog(showDeleteDialog: MutableState<Boolean>): Boolean = showDeleteDialog.value
private fun setShowDeleteDialog(showDeleteDialog: MutableState<Boolean>, value: Boolean) { showDeleteDialog.value = value }
private fun getShowRenameDialog(showRenameDialog: MutableState<Boolean>): Boolean = showRenameDialog.value
private fun setShowRenameDialog(showRenameDialog: MutableState<Boolean>, value: Boolean) { showRenameDialog.value = value }
private fun getShowInfoDialog(showInfoDialog: MutableState<Boolean>): Boolean = showInfoDialog.value
private fun setShowInfoDialog(showInfoDialog: MutableState<Boolean>, value: Boolean) { showInfoDialog.value = value }
// MD5 결과 문자열과 계산 중 여부입니다.
private fun getInfoMd5(infoMd5: MutableState<String>): String = infoMd5.value
/**
 * The MD5 string and its busy flag sit in separate holders, and nothing here keeps them
 * consistent, so a caller that sets busy and later the result must write both itself.
 */
private fun setInfoMd5(infoMd5: MutableState<String>, value: String) { infoMd5.value = value }
private fun getInfoMd5Busy(infoMd5Busy: MutableState<Boolean>): Boolean = infoMd5Busy.value
private fun setInfoMd5Busy(infoMd5Busy: MutableState<Boolean>, value: Boolean) { infoMd5Busy.value = value }
private fun getShowMoveDialog(showMoveDialog: MutableState<Boolean>): Boolean = showMoveDialog.value
internal fun setShowMoveDialog(showMoveDialog: MutableState<Boolean>, value: Boolean) { showMoveDialog.value = value }
private fun getShowCopyDialog(showCopyDialog: MutableState<Boolean>): Boolean = showCopyDialog.value
internal fun setShowCopyDialog(showCopyDialog: MutableState<Boolean>, value: Boolean) { showCopyDialog.value = value }
private fun getShowCopyFolderDialog(showCopyFolderDialog: MutableState<Boolean>): Boolean = showCopyFolderDialog.value
private fun setShowCopyFolderDialog(showCopyFolderDialog: MutableState<Boolean>, value: Boolean) { showCopyFolderDialog.value = value }
// 보내기 창 열림 여부.
private fun getShowCrossTransfer(showCrossTransfer: MutableState<Boolean>): Boolean = showCrossTransfer.value
private fun setShowCrossTransfer(showCrossTransfer: MutableState<Boolean>, value: Boolean) { showCrossTransfer.value = value }
// 압축 해제 대화상자와 파일 편집 경로/저장값/로딩 상태입니다.
private fun getShowExtractDialog(showExtractDialog: MutableState<Boolean>): Boolean = showExtractDialog.value
private fun setShowExtractDialog(showExtractDialog: MutableState<Boolean>, value: Boolean) { showExtractDialog.value = value }
private fun getEditorPath(editorPath: MutableState<String?>): String? = editorPath.value
internal fun fileItemMenuSetEditorPath(editorPath: MutableState<String?>, value: String?) { editorPath.value = value }
/**
 * Returns the whole TextFieldValue, meaning the text along with its selection and composition, so
 * the setter replaces all three at once.
 */
private fun getEditorValue(editorValue: MutableState<TextFieldValue>): TextFieldValue = editorValue.value
internal fun fileItemMenuSetEditorValue(editorValue: MutableState<TextFieldValue>, value: TextFieldValue) { editorValue.value = value }
private fun getEditorLoading(editorLoading: MutableState<Boolean>): Boolean = editorLoading.value
internal fun fileItemMenuSetEditorLoading(editorLoading: MutableState<Boolean>, value: Boolean) { editorLoading.value = value }
// 폴더 통계를 저장합니다.
private fun getFolderStat(folderStat: MutableState<FolderStats?>): FolderStats? = folderStat.value
/**
 * Null is passed through unchanged, so the getter returns null until a non-null FolderStats is
 * written, and again after null is stored.
 */
private fun setFolderStat(folderStat: MutableState<FolderStats?>, value: FolderStats?) { folderStat.value = value }
