/*
 * Draws one 52dp cell of the viewer's bottom thumbnail strip for the image at an index. The bitmap
 * comes from the view model's cache or, failing that, is loaded once per path into remembered
 * state. Until a bitmap exists, the cell shows the image's 1-based number. Tapping a different
 * cell opens that image, unless an edit is pending, in which case a toast is shown.
 */
package kr.renravan.ipdisk.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import java.io.File
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile

class ImageViewerItemContent(
    private val items: List<ViewerImage>,
    private val vm: AppViewModel,
    private val p: NasProfile?,
    private val context: Context,
) {
    /**
     * 하단 썸네일 스트립 LazyRow 아이템.
     * 썸네일 로드 전에는 이미지 번호를 표시한다.
     */
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val image = items[index]
        // Local and remote thumbnails share one cache, so local entries carry a prefix; for
        // example, path /a.jpg is looked up as local:/a.jpg in local mode.
        val thumbKey = if (vm.viewerIsLocal) "local:" + image.path else image.path
        val preCached = vm.imageThumbnails[thumbKey]
        val path = image.path
        // Keying on path makes a reused cell start from the new image's cached value rather than
        // keep an earlier image's bitmap.
        var localThumb by remember(path) { mutableStateOf(preCached) }
        // A cache hit takes precedence over the locally loaded bitmap.
        val thumb = preCached ?: localThumb
        // 캐시에 없으면 로컬 파일 또는 원격에서 썸네일을 직접 로드.
        LaunchedEffect(image.path) {
            // If the cache already held a thumbnail when the effect launched, no load is started.
            if (thumb == null) {
                localThumb = when {
                    // A local file that does not exist yields null, so the number stays shown.
                    vm.viewerIsLocal -> File(image.path)
                        .takeIf { it.exists() }
                        ?.let { vm.loadLocalThumbnailSuspend(it) }
                    // Remote loading needs a profile; when p is null in remote mode, the cell
                    // keeps showing the number.
                    p != null -> vm.loadRemoteThumbnail(p, image.path)
                    else -> null
                }
            }
        }

        // The cell matching vm.viewerIndex gets a thicker amber border.
        val isCurrent = index == vm.viewerIndex
        val size = 52.dp
        Box(
            modifier = Modifier
                .size(size)
                .clip(RoundedCornerShape(5.dp))
                .background(Color.White.copy(alpha = .12f))
                .border(
                    if (isCurrent) 2.dp else 1.dp,
                    if (isCurrent) Color(0xFFFFD54F) else Color.White.copy(alpha = .25f),
                    RoundedCornerShape(5.dp),
                )
                .clickable {
                    if (!isCurrent) {
                        // While vm.isEdited is set, switching images is refused with a toast;
                        // tapping the current cell does nothing at all.
                        if (vm.isEdited()) Toast.makeText(context, AppStrings.get(R.string.s_k_292f46), Toast.LENGTH_SHORT).show()
                        else vm.openViewerAt(p, index)
                    }
                }
                .padding(2.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (thumb != null) {
                Image(
                    bitmap = thumb.asImageBitmap(),
                    contentDescription = image.name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(3.dp)),
                )
            } else {
                // For example, index 0 displays "1".
                Text("${index + 1}", color = Color.White, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
