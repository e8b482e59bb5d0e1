/*
 * Enumerates the categories an entry can have: FOLDER plus twelve others.
 */
package kr.renravan.ipdisk.ui

enum class UiFileKind { FOLDER, IMAGE, AUDIO, VIDEO, PDF, HWP, HWPX, EXCEL, WORD, PPT, ARCHIVE, TEXT, OTHER }
