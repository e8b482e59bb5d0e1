/*
 * Renders a horizontally scrollable row of filter chips, one per sort field, driven by the view
 * model's sortBy and sortAscending state. Tapping the chip that is already selected calls
 * vm.setSort with the direction flipped, and tapping any other chip selects it in ascending order.
 * Labels come from AppStrings, and only the active chip shows a direction arrow.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kr.renravan.ipdisk.R

/*
 * The row of sort chips that lets the user pick a sort field and toggle
 * its direction.
 */
@Composable
fun QuickSortChips(vm: AppViewModel) {
    // horizontalScroll keeps all four chips on one line when the screen is too narrow, instead of
    // wrapping them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 8.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Decorative icon with a null content description, so accessibility services skip it.
        Icon(
            Icons.AutoMirrored.Filled.Sort, null,
            modifier = Modifier
                .size(16.dp)
                .padding(start = 4.dp),
            tint = Color.Gray
        )
        // The order of this list sets the chip order on screen, and each pair is destructured as
        // (by, s).
        listOf(
            SortBy.NAME to AppStrings.get(R.string.s_k_6eb5cd),
            SortBy.DATE to AppStrings.get(R.string.s_k_2d95a4),
            SortBy.SIZE to AppStrings.get(R.string.s_k_4287c4),
            SortBy.TYPE to AppStrings.get(R.string.s_k_d589ef)
        ).forEach { (by, s) ->
            val selected = vm.sortBy == by
            FilterChip(
                selected = selected,
                onClick = { if (selected) vm.setSort(by, !vm.sortAscending) else vm.setSort(by, true) },
                label = {
                    Text(
                        s + " " + when {
                            // Unselected chips get an empty suffix, so their label keeps a
                            // trailing space.
                            !selected -> ""
                            // With DATE selected and ascending, its label ends in " ▲", and
                            // tapping it calls setSort(DATE, false) so the label ends in " ▼".
                            vm.sortAscending -> "▲"; else -> "▼"
                        },
                        maxLines = 1
                    )
                }
            )
        }
    }
}
