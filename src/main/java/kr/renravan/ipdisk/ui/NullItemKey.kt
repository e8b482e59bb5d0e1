/*
 * Key function that returns null for every item, whatever its value.
 */
package kr.renravan.ipdisk.ui

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
