/*
 * List-row handler that toggles one file's selection, using its absolute path as the key.
 */
package kr.renravan.ipdisk.ui

import java.io.File

internal class ToggleSelectionFromListAction(private val vm: AppViewModel, private val file: File) : () -> Unit {
    override fun invoke() = vm.toggleLocalSelected(file.absolutePath)
}
