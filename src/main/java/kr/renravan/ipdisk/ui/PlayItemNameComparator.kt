/*
 * Orders play items by name without regard to case, lowercasing both names on every comparison.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.PlayItem

/** 파일명 기본 정렬 (대소문자 무시). */
class PlayItemNameComparator : Comparator<PlayItem> {
    override fun compare(a: PlayItem, b: PlayItem): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
