/*
 * Maps a lazy-layout index to the content type of the file at that index.
 */
package kr.renravan.ipdisk.ui

internal class LocalStorageItemContentType(
    private val contentType: (java.io.File) -> Any?,
    private val items: List<java.io.File>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
