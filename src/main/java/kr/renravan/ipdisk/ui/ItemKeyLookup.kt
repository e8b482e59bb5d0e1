/*
 * Adapts a per-item key function into lookup by list index.
 */
package kr.renravan.ipdisk.ui

private class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
