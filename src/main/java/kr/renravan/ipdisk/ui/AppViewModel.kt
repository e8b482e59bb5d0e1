/*
 * Sorts file names into viewer categories (image, audio, video, PDF, HWP, office, archive, text),
 * builds old-to-new name pairs for batch renaming, and maps names to MIME types. All checks are
 * case-insensitive and look only at the name, never the content. The endsWith checks need the
 * literal dot. The set-based checks take the text after the last dot, so a name with no dot gives
 * an empty extension and matches nothing. Categories can overlap: a .hwpx name passes both HWP
 * checks.
 */
package kr.renravan.ipdisk.ui

/**
 * Set entries are lowercase and have no dot. Each lookup lowercases the extracted extension before
 * testing membership.
 */
private val EXCEL_EXTENSIONS = setOf("xls", "xlx", "xlsx", "xlsm", "xlsb", "ods")
private val WORD_EXTENSIONS = setOf("doc", "docx", "docm", "odt", "rtf")
private val PPT_EXTENSIONS = setOf("ppt", "pptx", "pptm", "pps", "ppsx", "odp")
private val ARCHIVE_EXTENSIONS = setOf("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz", "iso")
private val TEXT_EXTENSIONS = setOf(
    "txt", "log", "json", "json5", "xml", "svg", "csv", "tsv", "md", "markdown", "m3u", "m3u8",
    "ini", "conf", "cfg", "config", "properties", "env", "yaml", "yml", "toml",
    "html", "htm", "css", "scss", "less", "js", "jsx", "ts", "tsx", "php", "phtml",
    "py", "java", "kt", "kts", "c", "h", "cpp", "hpp", "cs", "go", "rs", "rb", "pl",
    "sh", "bash", "bat", "cmd", "ps1", "sql", "gradle", "swift", "scala", "lua", "r", "vbs",
    "vue", "svelte", "htaccess", "gitignore", "gitattributes", "editorconfig",
    "srt", "vtt", "ass", "ssa", "lrc", "ics", "vcf",
    "po", "pot", "diff", "patch", "tex", "adb", "asm", "f", "pas", "d", "erl", "ex", "exs", "clj", "hs", "ml", "fs", "dart", "groovy", "mk"
)

internal fun isImageFileName(name: String): Boolean {
    val n = name.lowercase()
    return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") ||
        n.endsWith(".gif") || n.endsWith(".webp") || n.endsWith(".bmp")
}

internal fun isAudioFileName(name: String): Boolean {
    val n = name.lowercase()
    return n.endsWith(".mp3") || n.endsWith(".wav") || n.endsWith(".m4a") ||
        n.endsWith(".aac") || n.endsWith(".ogg") || n.endsWith(".flac")
}

internal fun isVideoFileName(name: String): Boolean {
    val n = name.lowercase()
    return n.endsWith(".mp4") || n.endsWith(".m4v") || n.endsWith(".mkv") ||
        n.endsWith(".webm") || n.endsWith(".3gp")
}

/**
 * True for any name that passes either the audio or the video check, e.g. "clip.MKV".
 */
internal fun isMediaFileName(name: String): Boolean = isAudioFileName(name) || isVideoFileName(name)
internal fun isPdfFileName(name: String): Boolean {
    val n = name.lowercase()
    return n.endsWith(".pdf")
}

internal fun isHwpxFileName(name: String): Boolean {
    val n = name.lowercase()
    return n.endsWith(".hwpx")
}

/**
 * Accepts both .hwp and .hwpx, so a .hwpx name passes this check and isHwpxFileName.
 */
internal fun isHwpFileName(name: String): Boolean {
    val n = name.lowercase()
    return n.endsWith(".hwp") || n.endsWith(".hwpx")
}

/**
 * Example: "Report.XLSX" yields "xlsx", which is a member. A bare "xlsx" with no dot yields "" and
 * fails.
 */
internal fun isExcelFileName(name: String): Boolean = name.substringAfterLast('.', "").lowercase() in EXCEL_EXTENSIONS

internal fun isWordFileName(name: String): Boolean = name.substringAfterLast('.', "").lowercase() in WORD_EXTENSIONS

internal fun isPowerPointFileName(name: String): Boolean = name.substringAfterLast('.', "").lowercase() in PPT_EXTENSIONS


internal fun isArchiveFileName(name: String): Boolean = name.substringAfterLast('.', "").lowercase() in ARCHIVE_EXTENSIONS

/**
 * Besides the extension set, it accepts a few extension-less build file names by exact lowercase
 * match, and any name that starts with ".env". So ".env.local" (extension "local") still counts as
 * text.
 */
internal fun isTextFileName(name: String): Boolean {
    val ext = name.substringAfterLast('.', "").lowercase()
    if (ext in TEXT_EXTENSIONS) return true
    val n = name.lowercase()
    return n == "dockerfile" || n == "makefile" || n == "jenkinsfile" || n.startsWith(".env")
}

/**
 * Returns one pair per input, in input order, and the list index drives the sequence number.
 * Duplicate or colliding new names are not filtered.
 */
internal fun buildRenamePairs(names: List<String>, rule: RenameRule): List<Pair<String, String>> =
    names.mapIndexed { i, old ->
        val extIdx = old.lastIndexOf('.')
        // extIdx > 0 keeps a leading-dot name such as ".bashrc" whole as the base. With
        // keepExtension off, the extension stays in the base and find/replace can change it.
        val base = if (rule.keepExtension && extIdx > 0) old.substring(0, extIdx) else old
        val ext = if (rule.keepExtension && extIdx > 0) old.substring(extIdx) else ""
        // Replacement is case-sensitive and is skipped when the find string is empty.
        val b = if (rule.find.isEmpty()) base else base.replace(rule.find, rule.replace, ignoreCase = false)
        // padStart only adds zeros and never truncates. Start 9, index 2, 2 digits gives "11".
        // Start 1, index 0, 3 digits gives "001".
        val num = (rule.numberStart + i).toString().padStart(rule.numberDigits, '0')
        val core = if (rule.useNumber) {
            if (rule.numberAtStart) num + rule.prefix + b + rule.suffix else rule.prefix + b + rule.suffix + num
        } else rule.prefix + b + rule.suffix
        // Only the core is trimmed, before the extension is appended. Example: "photo.jpg" with
        // prefix "a_", number at the end, start 1 and 3 digits gives "a_photo001.jpg".
        old to "${core.trim()}$ext"
    }

/**
 * Maps the lowercase last extension to a MIME string. Unknown or missing extensions fall back to
 * application/octet-stream.
 */
internal fun guessMime(name: String): String {
    val n = name.lowercase().substringAfterLast('.', "")
    return when (n) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "pdf" -> "application/pdf"
        "mp3" -> "audio/mpeg"
        "m4a" -> "audio/mp4"
        "mp4", "m4v" -> "video/mp4"
        "mkv" -> "video/x-matroska"
        "webm" -> "video/webm"
        "txt" -> "text/plain"
        "doc", "docx" -> "application/msword"
        "xls", "xlsx" -> "application/vnd.ms-excel"
        "zip" -> "application/zip"
        "rar" -> "application/zip"
        "7z" -> "application/zip"
        "hwp" -> "application/haansofthwp"
        "gif" -> "image/gif"
        "bmp" -> "image/bmp"
        "webp" -> "image/webp"
        "wav" -> "audio/wav"
        "aac" -> "audio/aac"
        "ogg" -> "audio/ogg"
        "flac" -> "audio/flac"
        "3gp" -> "video/3gpp"
        else -> "application/octet-stream"
    }
}
