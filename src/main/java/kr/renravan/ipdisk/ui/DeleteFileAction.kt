/*
 * Requests deletion of one file by replacing deleteTargets with a single-element list, discarding
 * any earlier targets.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import java.io.File

internal class DeleteFileAction(private val deleteTargets: MutableState<List<File>>) : (File) -> Unit {
    override fun invoke(file: File) {
        deleteTargets.value = listOf(file)
    }
}
