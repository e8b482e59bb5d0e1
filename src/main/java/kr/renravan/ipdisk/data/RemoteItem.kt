/*
 * One entry of a remote folder listing: its name, whether it is a folder, its size in bytes and
 * its modification time in epoch milliseconds.
 */
package kr.renravan.ipdisk.data

data class RemoteItem(val name: String, val isDir: Boolean, val size: Long, val modified: Long)
