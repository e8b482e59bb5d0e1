/*
 * Turns a key lambda over (index, image) into an index-only key function by reading the image from
 * items.
 */
package kr.renravan.ipdisk.ui

/**
 * 하단 썸네일 스트립 itemsIndexed의 key 함수 — 인덱스와 해당 항목을 key 람다에 넘긴다.
 */
class ImageViewerItemKey(
    private val key: (Int, ViewerImage) -> Any,
    private val items: List<ViewerImage>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
