/*
 * List-row handler that turns local selection mode on when it is off, then toggles this file's
 * selection.
 */
package kr.renravan.ipdisk.ui

import java.io.File

/** 선택모드 진입 + 즉시 토글. */
internal class SelectAndToggleFromListAction(
    private val vm: AppViewModel,
    private val file: File,
) : () -> Unit {
    override fun invoke() {
        if (!vm.localSelectionMode) vm.enterLocalSelectionMode(true)
        vm.toggleLocalSelected(file.absolutePath)
    }
}
