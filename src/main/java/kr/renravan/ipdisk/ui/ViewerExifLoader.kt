/*
 * A suspending callable that delegates to the view model's viewerExif and returns its string
 * pairs.
 */
package kr.renravan.ipdisk.ui

/** [ImageViewerDialog]에서 뷰어 EXIF를 불러오는 로더. */
class ViewerExifLoader(private val vm: AppViewModel) {
    suspend operator fun invoke(): List<Pair<String, String>> = vm.viewerExif()
}
