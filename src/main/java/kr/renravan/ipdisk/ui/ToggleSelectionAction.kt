/*
 * Click handler that flips one file's selection, keyed by its absolute path.
 */
package kr.renravan.ipdisk.ui

import java.io.File

internal class ToggleSelectionAction(private val vm: AppViewModel, private val file: File) : () -> Unit {
    override fun invoke() = vm.toggleLocalSelected(file.absolutePath)
}
