/*
 * Content-type function for the strip that checks the index and always returns null.
 */
package kr.renravan.ipdisk.ui

class ImageViewerContentType(private val items: List<ViewerImage>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]   // 범위 체크
        return null    // 모든 항목 동일 type
    }
}
