/*
 * Click handler bound to one file that forwards to openLocalFile with the captured view model,
 * context and editor state.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File

/** 파일 탭 — 로컬 파일 열기. */
internal class OpenFileAction(
    private val file: File,
    private val vm: AppViewModel,
    private val context: Context,
    private val editorFile: MutableState<File?>,
) : () -> Unit {
    override fun invoke() = openLocalFile(vm, context, editorFile, file)
}
