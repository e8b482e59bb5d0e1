/*
 * Content-type function that returns null for any item, so all items share one type.
 */
package kr.renravan.ipdisk.ui

object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
