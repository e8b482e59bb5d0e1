/*
 * Adapts a two-argument key function to an index-only lookup over a fixed list.
 */
package kr.renravan.ipdisk.ui

internal class MediaPlayerDialogItemKey(private val key: (index: Int, item: Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
