/*
 * Draws one search-hit row in a lazy list: the hit at the given index is shown as a clickable
 * ListItem built from parts derived from the hit, and followed by a divider.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kr.renravan.ipdisk.data.NasProfile

internal class HitListItemContent(
    private val items: List<RemoteHit>,
    private val vm: AppViewModel,
    private val profile: NasProfile
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val hit = items[index]
        // The handler is remembered per hit, view model and profile, so recompositions reuse it
        // until one of those changes.
        val onClick = remember(hit, vm, profile) { RemoteHitClick(hit, vm, profile) }
        ListItem(
            headlineContent = RemoteHitHeadline(hit),
            modifier = Modifier.clickable(onClick = onClick),
            supportingContent = RemoteHitSupporting(hit),
            trailingContent = RemoteHitTrailing(hit)
        )
        HorizontalDivider()
    }
}
