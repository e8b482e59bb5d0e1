/*
 * A folder the user marked as a favourite, with the label shown for it.
 */
package kr.renravan.ipdisk.data

data class FavoriteFolder(val path: String, val label: String)
