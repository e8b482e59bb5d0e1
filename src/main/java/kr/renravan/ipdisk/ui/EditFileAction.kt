/*
 * Opens the editor for a file by storing it in the shared editorFile state.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import java.io.File

internal class EditFileAction(private val editorFile: MutableState<File?>) : (File) -> Unit {
    override fun invoke(file: File) {
        editorFile.value = file
    }
}
