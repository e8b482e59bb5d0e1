/*
 * Draws file-type icons onto a Compose canvas and renders the pill-shaped sort button used to pick
 * a sort field. The icon drawer picks one style per entry: folder, image, audio, video, or a
 * generic page whose colours come from the lowercase extension. Every shape is placed as a
 * fraction of the canvas width and height, so one drawing scales to any size. The sort button
 * shows its highlighted look only when its field is the current one. It leaves the actual sort
 * change to the caller's onClick.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Positions every shape from the canvas size, while iconSize is used only to scale the label font.
 * Branches are tried in a fixed order: directory, image, audio, video, then the labelled page. A
 * name that passes more than one predicate gets the first matching style.
 */
internal fun drawFileIcon(
    isDir: Boolean,
    name: String,
    textMeasurer: TextMeasurer,
    iconSize: Float,
    canvas: DrawScope
) {
    val w = canvas.size.width
    val h = canvas.size.height

    // Directories return before any name check, so a folder named like a media file still draws as
    // a folder.
    if (isDir) {
        val tab = Path().apply {
            moveTo(w * .07f, h * .16f)
            lineTo(w * .40f, h * .16f)
            lineTo(w * .49f, h * .28f)
            lineTo(w * .07f, h * .28f)
            close()
        }
        canvas.drawPath(tab, Color(0xFFE5A400))
        canvas.drawRoundRect(
            color = Color(0xFFFFC83D),
            topLeft = Offset(w * .05f, h * .26f),
            size = Size(w * .90f, h * .68f),
            cornerRadius = CornerRadius(w * .08f, h * .07f)
        )
        canvas.drawLine(Color(0xFFFFE59A), Offset(w * .12f, h * .34f), Offset(w * .88f, h * .34f), 2f)
        // The outline is stroked after the fill and the highlight line so that it sits on top of
        // both.
        canvas.drawRoundRect(
            Color(0xFFC78800), Offset(w * .05f, h * .26f), Size(w * .90f, h * .68f),
            CornerRadius(w * .08f, h * .07f), Stroke(1.5f)
        )
        return
    }

    if (isImageFileName(name)) {
        canvas.drawRoundRect(
            color = Color(0xFFDFF1FB),
            topLeft = Offset(w * .08f, h * .10f),
            size = Size(w * .84f, h * .80f),
            cornerRadius = CornerRadius(w * .07f, h * .06f)
        )
        canvas.drawCircle(Color(0xFFFFD54F), w * .10f, Offset(w * .68f, h * .29f))
        val mountainBack = Path().apply {
            moveTo(w * .08f, h * .82f)
            lineTo(w * .42f, h * .42f)
            lineTo(w * .66f, h * .82f)
            close()
        }
        canvas.drawPath(mountainBack, Color(0xFF81C784))
        val mountainFront = Path().apply {
            moveTo(w * .40f, h * .86f)
            lineTo(w * .64f, h * .52f)
            lineTo(w * .92f, h * .86f)
            close()
        }
        canvas.drawPath(mountainFront, Color(0xFF4E9B57))
        canvas.drawRoundRect(Color(0xFF5B9BD5), Offset(w * .08f, h * .10f), Size(w * .84f, h * .80f), CornerRadius(w * .07f, h * .06f), Stroke(1.5f))
        return
    }

    if (isAudioFileName(name)) {
        // 음악 파일 전용 캔버스 아이콘 — 음표 디자인
        canvas.drawRoundRect(
            color = Color(0xFFE3F2FD),
            topLeft = Offset(w * .08f, h * .08f),
            size = Size(w * .84f, h * .84f),
            cornerRadius = CornerRadius(w * .10f, h * .10f)
        )
        // 음표 머리 (왼쪽)
        canvas.drawCircle(Color(0xFF1E88E5), w * .14f, Offset(w * .34f, h * .71f))
        // Repaints a smaller circle at the same centre in the background colour, which turns the
        // solid note head into a ring.
        canvas.drawCircle(Color(0xFFE3F2FD), w * .055f, Offset(w * .34f, h * .71f))
        // 음표 줄기
        canvas.drawLine(
            color = Color(0xFF1E88E5),
            start = Offset(w * .44f, h * .68f),
            end = Offset(w * .44f, h * .24f),
            strokeWidth = w * .06f
        )
        // 음표 깃발 (오른쪽 위)
        val flag = Path().apply {
            moveTo(w * .44f, h * .24f)
            lineTo(w * .74f, h * .34f)
            lineTo(w * .74f, h * .47f)
            lineTo(w * .44f, h * .38f)
            close()
        }
        canvas.drawPath(flag, Color(0xFF1E88E5))
        // 테두리
        canvas.drawRoundRect(Color(0xFF64B5F6), Offset(w * .08f, h * .08f), Size(w * .84f, h * .84f), CornerRadius(w * .10f, h * .10f), Stroke(1.2f))
        return
    }

    if (isVideoFileName(name)) {
        canvas.drawRoundRect(
            color = Color(0xFF5E35B1),
            topLeft = Offset(w * .07f, h * .12f),
            size = Size(w * .86f, h * .76f),
            cornerRadius = CornerRadius(w * .08f, h * .07f)
        )
        // Splits the frame width .86w into four equal steps of .215w, so the separators fall at x
        // = .285w, .50w and .715w for i = 1..3.
        for (i in 1..3) {
            canvas.drawLine(Color(0xFFB39DDB), Offset(w * (.07f + i * .215f), h * .14f), Offset(w * (.07f + i * .215f), h * .86f), 2f)
        }
        // The triangle is drawn after the separators, so it covers the middle line at .50w.
        val play = Path().apply {
            moveTo(w * .42f, h * .34f)
            lineTo(w * .72f, h * .50f)
            lineTo(w * .42f, h * .66f)
            close()
        }
        canvas.drawPath(play, Color(0xFFFFFFFF))
        return
    }

    // 기타 파일(확장자 라벨 있음): 종이 문서 + 하단 색상 배지 + 라벨
    val label = getFileExtensionLabel(name)

    // 라벨 길이에 따른 글자 크기 조정
    val textSizeFactor = when {
        // Conditions are checked top-down, so the second one only catches length 3, and lengths of
        // 5 or more fall to .14f. An empty label also gets .26f. For example, iconSize 40 with a
        // three-letter label gives 40 × .22 = 8.8sp.
        label.length <= 2 -> 0.26f
        label.length <= 3 -> 0.22f
        label.length == 4 -> 0.18f
        else -> 0.14f
    }

    // (종이 색, 접힌 귀 색, 외곽선 색, 하단 배지 색)
    val ext = name.substringAfterLast('.', "").lowercase()
    // Destructures the four-colour list through List's component1..component4. The extension is
    // everything after the last dot, so "a.tar.gz" gives "gz". A name with no dot gives "", which
    // falls to the default colours. Lowercasing lets "REPORT.PDF" match "pdf".
    val (paperColor, foldColor, borderColor, badgeColor) = when {
        ext == "pdf" ->
            listOf(Color(0xFFFFF3F0), Color(0xFFFFCDAF), Color(0xFFC62828), Color(0xFFD32F2F))
        ext == "hwp" || ext == "hwpx" ->
            listOf(Color(0xFFF3F7FF), Color(0xFFB8CEF5), Color(0xFF1565C0), Color(0xFF1E88E5))
        ext in setOf("xls","xlsx","ods","csv","tsv") ->
            listOf(Color(0xFFEFF8F0), Color(0xFFB7DFC0), Color(0xFF1B5E20), Color(0xFF1E7B34))
        ext in setOf("doc","docx","odt","rtf") ->
            listOf(Color(0xFFEFF4FF), Color(0xFFB8CEF5), Color(0xFF0D47A1), Color(0xFF1D4F9C))
        ext in setOf("ppt","pptx","odp") ->
            listOf(Color(0xFFFFF3EA), Color(0xFFFFCDAF), Color(0xFF9A3C0B), Color(0xFFC6561B))
        ext in setOf("zip","rar","7z","tar","gz","tgz","bz2","xz","iso") ->
            listOf(Color(0xFFFFF6E5), Color(0xFFF0D9A8), Color(0xFF8D6E20), Color(0xFFB8860B))
        ext in setOf("kt","kts","java","scala") ->
            listOf(Color(0xFFF5EEF8), Color(0xFFD2B4DE), Color(0xFF6C3483), Color(0xFF8E44AD))
        ext in setOf("js","ts","jsx","tsx") ->
            listOf(Color(0xFFFEF9E7), Color(0xFFF9E79F), Color(0xFFB7950B), Color(0xFFD4AC0D))
        ext in setOf("py","go","rs") ->
            listOf(Color(0xFFEBF5FB), Color(0xFFAED6F1), Color(0xFF1B4F72), Color(0xFF2E86C1))
        ext in setOf("html","htm","css","scss","less","vue","svelte") ->
            listOf(Color(0xFFFBEEE6), Color(0xFFFAD7A0), Color(0xFFBA4A00), Color(0xFFD35400))
        ext in setOf("json","xml","yaml","yml","toml","ini","conf","cfg","config","properties","env") ->
            listOf(Color(0xFFE8F8F5), Color(0xFFA3E4D7), Color(0xFF117A65), Color(0xFF16A085))
        ext in setOf("md","markdown","txt","log","diff","patch") ->
            listOf(Color(0xFFF8F9F9), Color(0xFFD5DBDB), Color(0xFF5D6D7E), Color(0xFF7F8C8D))
        ext in setOf("apk","exe","bat","cmd","sh","ps1") ->
            listOf(Color(0xFFE8F6F3), Color(0xFFA9DFBF), Color(0xFF196F3D), Color(0xFF27AE60))
        else ->
            listOf(Color(0xFFFFFFFF), Color(0xFFD9D9D9), Color(0xFF8C8C8C), Color(0xFF607D8B))
    }

    // 종이 본체
    val paper = Path().apply {
        // The page's top-right corner is cut diagonally from (.72w, .06h) to (.87w, .21h) to leave
        // room for the folded corner.
        moveTo(w * .14f, h * .06f)
        lineTo(w * .72f, h * .06f)
        lineTo(w * .87f, h * .21f)
        lineTo(w * .87f, h * .94f)
        lineTo(w * .14f, h * .94f)
        close()
    }
    canvas.drawPath(paper, paperColor)

    // 접힌 귀
    val fold = Path().apply {
        // This triangle lies inside the page, just below the diagonal cut, so it is filled over
        // the page body.
        moveTo(w * .72f, h * .06f)
        lineTo(w * .72f, h * .21f)
        lineTo(w * .87f, h * .21f)
        close()
    }
    canvas.drawPath(fold, foldColor)
    // The page outline is stroked after the fold so that the border line stays visible over the
    // fold's diagonal edge.
    canvas.drawPath(paper, borderColor, style = Stroke(width = 1.5f))

    // 하단 색상 배지 (PDF 빨간 바, DOC 파란 바, XLS 초록 바 등)
    canvas.drawRoundRect(
        color = badgeColor,
        topLeft = Offset(w * .14f, h * .58f),
        size = Size(w * .73f, h * .29f),
        cornerRadius = CornerRadius(w * .04f, h * .04f)
    )

    // 라벨 텍스트 — 라벨이 길수록 x 오프셋을 줄여 중앙 정렬
    val textX = when {
        // The left offsets are fixed per label length rather than measured, so centring is only
        // approximate. A four-letter label starts at .16w, and anything longer starts at .15w.
        label.length <= 2 -> w * .22f
        label.length == 3 -> w * .18f
        label.length == 4 -> w * .16f
        else              -> w * .15f
    }
    // Draws the label at .615h, just under the badge's top edge at .58h. The label text and its
    // length come from getFileExtensionLabel, not from the colour-matching extension above.
    canvas.drawText(
        textMeasurer = textMeasurer,
        text = label,
        topLeft = Offset(textX, h * .615f),
        style = TextStyle(
            color = Color.White,
            fontSize = (iconSize * textSizeFactor).sp,
            fontWeight = FontWeight.Bold
        )
    )
}

@Composable
fun SortButton(label: String, field: SortBy, currentField: SortBy, asc: Boolean, onClick: () -> Unit) {
    val active = currentField == field
    val bgGrad = if (active) Brush.horizontalGradient(listOf(BluePrimary, BlueAccent))
        else Brush.horizontalGradient(listOf(SurfaceVariant, SurfaceVariant))
    val textColor = if (active) Color.White else TextLight

    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(24.dp))
            .background(bgGrad)
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 8.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(label, style = MaterialTheme.typography.labelMedium, color = textColor)
            // The direction arrow appears only on the active button: up when asc is true, down
            // otherwise. It has no content description.
            if (active) {
                Icon(
                    if (asc) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    null, tint = Color.White, modifier = Modifier.size(14.dp)
                )
            }
        }
    }
}
