package kr.renravan.ipdisk.ui

/** 중복 파일 그룹 — 크기와 그 크기의 파일 목록 */
data class DuplicateGroup(val size: Long, val entries: List<DuplicateEntry>)
