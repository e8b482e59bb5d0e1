/*
 * Starts a remote folder walk at depth zero, accumulating totals into acc.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.NasProfile

suspend fun AppViewModel.measureFolderWalk(profile: NasProfile?, folderPath: String, acc: FolderStatAcc) {
    walkFolderStats(profile, folderPath, 0, acc)
}
