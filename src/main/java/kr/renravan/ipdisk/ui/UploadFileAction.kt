/*
 * Upload handler that wraps the given file in a one-element list and passes it to startUpload with
 * the captured profile and state.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import java.io.File
import kr.renravan.ipdisk.data.NasProfile

/** 단일 파일 업로드 시작. */
internal class UploadFileAction(
    private val profile: NasProfile?,
    private val vm: AppViewModel,
    private val uploadTargets: MutableState<List<File>>,
) : (File) -> Unit {
    override fun invoke(file: File) = startUpload(profile, vm, uploadTargets, listOf(file))
}
