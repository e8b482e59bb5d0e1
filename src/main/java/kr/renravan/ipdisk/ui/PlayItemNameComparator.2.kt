/*
 * Orders play items by name ignoring case, so "apple" precedes "Banana".
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.PlayItem

class PlayItemNameComparator : Comparator<PlayItem> {
    override fun compare(a: PlayItem, b: PlayItem): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
