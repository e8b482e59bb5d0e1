/*
 * Coroutine body that loads a local thumbnail into shared Compose state through the view model.
 */
package kr.renravan.ipdisk.ui

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** 썸네일 로딩 — 이미지인데 표시할 썸네일이 없으면 로드. */
internal class LoadThumbnailTask(
    private val isImage: Boolean,
    private val displayThumb: Bitmap?,
    private val vm: AppViewModel,
    private val file: File,
    private val thumbBmp: MutableState<Bitmap?>,
) {
    suspend operator fun CoroutineScope.invoke() {
        // Non-images and files that already have a displayable thumbnail skip loading, which
        // leaves thumbBmp unchanged.
        if (isImage && displayThumb == null) thumbBmp.value = vm.loadLocalThumbnailSuspend(file)
    }
}
