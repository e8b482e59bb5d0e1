/*
 * Lists the four keys that a file listing can be sorted by.
 */
package kr.renravan.ipdisk.ui

enum class SortBy { NAME, DATE, SIZE, TYPE }
