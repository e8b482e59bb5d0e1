/*
 * Holds an immutable snapshot of the bytes transferred against the expected total.
 */
package kr.renravan.ipdisk.data

data class TransferProgress(val bytes: Long, val total: Long)
