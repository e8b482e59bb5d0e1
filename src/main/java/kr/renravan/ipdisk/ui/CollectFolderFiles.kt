/*
 * Runs findFolderFiles on the IO dispatcher and then passes the hits to onResult back in the
 * caller's context.
 */
package kr.renravan.ipdisk.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.data.NasProfile

internal suspend fun collectFolderFiles(folderPath: String, p: NasProfile, onResult: (List<RemoteHit>) -> Unit) {
    onResult(withContext(Dispatchers.IO) { findFolderFiles(folderPath, p) })
}
