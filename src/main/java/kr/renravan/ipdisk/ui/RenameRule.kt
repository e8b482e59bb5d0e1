package kr.renravan.ipdisk.ui

/** Batch rename rule. */
data class RenameRule(
    val prefix: String = "",
    val suffix: String = "",
    val find: String = "",
    val replace: String = "",
    val useNumber: Boolean = false,
    val numberStart: Int = 1,
    val numberDigits: Int = 2,
    val numberAtStart: Boolean = false,
    val keepExtension: Boolean = true,
)
