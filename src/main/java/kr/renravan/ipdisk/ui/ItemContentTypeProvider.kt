/*
 * Maps an index to its item's content type; a null result is returned as is.
 */
package kr.renravan.ipdisk.ui

class ItemContentTypeProvider(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
