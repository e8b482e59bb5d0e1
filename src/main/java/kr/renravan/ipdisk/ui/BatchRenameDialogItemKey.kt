/*
 * Maps a list index to key(items[index]); an index outside items throws IndexOutOfBoundsException.
 */
package kr.renravan.ipdisk.ui

class BatchRenameDialogItemKey(
    private val key: (item: Pair<String, String>) -> Any,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
