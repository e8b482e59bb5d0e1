/*
 * Handler that turns on local selection mode when it is off, then toggles the given file.
 */
package kr.renravan.ipdisk.ui

import java.io.File

/** 선택모드 진입 + 즉시 토글. */
internal class SelectAndToggleAction(
    private val vm: AppViewModel,
    private val file: File,
) : () -> Unit {
    override fun invoke() {
        if (!vm.localSelectionMode) vm.enterLocalSelectionMode(true)
        vm.toggleLocalSelected(file.absolutePath)
    }
}
