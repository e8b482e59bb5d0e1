/*
 * Shares the current viewer image through a GPS-stripped copy, then on the main thread either
 * shows a toast or passes the copy to shareLocalFile.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.renravan.ipdisk.R

/** 현재 이미지 외부 공유(GPS 제거본). */
internal class ShareImageTask(
    private val context: Context,
    private val file: File,
    private val vm: AppViewModel,
) {
    suspend fun run() {
        val name = vm.viewerTitle ?: file.name
        // A null result means no copy exists, so nothing is shared.
        val safe = stripGpsCopy(context, file, name)
        withContext(Dispatchers.Main) {
            if (safe == null) vm.toast(AppStrings.get(R.string.s_gps_f9df3f))
            else shareLocalFile(context, safe, vm.viewerTitle ?: safe.name)
        }
    }
}
