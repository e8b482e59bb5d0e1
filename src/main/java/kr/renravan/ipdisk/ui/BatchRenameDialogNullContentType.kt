/*
 * A stateless function object that ignores its argument and always returns null.
 */
package kr.renravan.ipdisk.ui

object BatchRenameDialogNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
