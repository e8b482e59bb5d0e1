/*
 * A folder of a profile that the user marked as a favourite, with the label shown for it.
 */
package kr.renravan.ipdisk.data

data class FavoriteFolder(val profileId: String, val path: String, val label: String)
