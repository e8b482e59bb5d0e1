/*
 * Draws a 12 dp circular indicator whose colour reflects a NAS status: dark green when online,
 * dark red when offline, and grey for any other status.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kr.renravan.ipdisk.data.NasStatus

@Composable
internal fun StatusDot(status: NasStatus) {
    Box(Modifier.size(12.dp).padding(0.dp), contentAlignment = Alignment.TopStart) {
        val color =
                when (status) {
                    NasStatus.ONLINE -> Color(0xFF2E7D32)
                    NasStatus.OFFLINE -> Color(0xFFC62828)
                    else -> Color.Gray
                }
        // The Surface fills the whole 12 dp box and is shaped as a circle; its empty content
        // lambda leaves only the colour showing.
        Surface(Modifier.fillMaxSize(), shape = CircleShape, color = color) {}
    }
}
