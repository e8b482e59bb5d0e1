/*
 * Maps a list index to contentType(items[index]), whose result may be null; an index outside items
 * throws.
 */
package kr.renravan.ipdisk.ui

class BatchRenameDialogItemContentType(
    private val contentType: (item: Pair<String, String>) -> Any?,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
