/*
 * Maps a row index to a content type, always returning null after reading the item.
 */
package kr.renravan.ipdisk.ui

// Every queue row shares one content type; the item is only read for the index check.
internal class MediaPlayerDialogItemType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
