/*
 * Creates a remote root directory, fills it through uploadFolderRecursive, and counts results in a
 * FolderUploadAcc. It then toasts the totals and passes acc.ok to onDone.
 */
package kr.renravan.ipdisk.ui

import java.io.File
import kr.renravan.ipdisk.data.FtpService
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.Outcome

/** 로컬 폴더를 대상 경로 아래에 통째로 업로드 (재귀). */
internal suspend fun AppViewModel.uploadLocalFolder(
    targetFolder: String,
    profile: NasProfile,
    folder: File,
    onDone: (Int) -> Unit,
) {
    // Trimming the trailing slash avoids a double slash: "/docs/" with a folder named "photos"
    // gives "/docs/photos".
    val parent = targetFolder.trimEnd('/')
    val root = uniqueRemotePath(profile, "$parent/${folder.name}")
    if (FtpService.makeDirectory(profile, root) !is Outcome.Ok) {
        toast("폴더를 만들 수 없습니다: ${folder.name}")
        onDone(0)
        return
    }
    val acc = AppViewModel.FolderUploadAcc()
    uploadFolderRecursive(profile, folder, root, 0, acc)
    toast(
        "폴더 업로드 완료: ${acc.ok}" +
            (if (acc.fail > 0) ", ${acc.fail}" else ""),
    )
    // Reopens the listing only when the upload landed in the directory currently held in path.
    if (parent == path.trimEnd('/')) open(profile, path)
    onDone(acc.ok)
}
