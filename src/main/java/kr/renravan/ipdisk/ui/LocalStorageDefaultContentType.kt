/*
 * Content-type function that gives every local file the null type.
 */
package kr.renravan.ipdisk.ui

internal object LocalStorageDefaultContentType : (java.io.File) -> Any? {
    override fun invoke(it: java.io.File): Nothing? = null
}
