/*
 * Requests a rename by storing the chosen file in the shared renameTarget state.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import java.io.File

internal class RenameFileAction(private val renameTarget: MutableState<File?>) : (File) -> Unit {
    override fun invoke(file: File) {
        renameTarget.value = file
    }
}
