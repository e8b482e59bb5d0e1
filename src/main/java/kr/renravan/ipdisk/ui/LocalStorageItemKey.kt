/*
 * Maps a lazy-layout index to the key of the file at that index.
 */
package kr.renravan.ipdisk.ui

internal class LocalStorageItemKey(
    private val key: (java.io.File) -> Any,
    private val items: List<java.io.File>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
