/*
 * Both methods default to no-ops, so implementers override only what they need.
 */
package kr.renravan.ipdisk.data

/** Progress/cancellation callback for transfers. */
interface TransferListener {
    fun onProgress(bytes: Long, total: Long) {}
    fun isCancelled(): Boolean = false
}
