/*
 * Builds one row of a lazy NAS profile list. The row takes the profile at the given index and
 * looks up its status in the view model, then passes both to the leading, headline, supporting and
 * trailing slot builders. Clicking the row opens the profile, and the trailing slot gets the
 * shared menu, storage, info and QR state holders.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.NasStatus

internal class NasListItemContent(
    private val items: List<NasProfile>,
    private val vm: AppViewModel,
    private val onOpen: (NasProfile) -> Unit,
    private val menuFor: MutableState<NasProfile?>,
    private val onSsh: (NasProfile) -> Unit,
    private val onEdit: (NasProfile) -> Unit,
    private val storageProfile: MutableState<NasProfile?>,
    private val infoProfile: MutableState<NasProfile?>,
    private val qrProfile: MutableState<NasProfile?>,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must fall within items, or this lookup throws.
        val profile = items[index]
        // Profiles without a known status yet are shown as unknown
        val status = vm.status[profile.id] ?: NasStatus.UNKNOWN
        // Keyed on the callback and the profile, so the same click lambda is reused across
        // recompositions until either one changes.
        val onClick = remember(onOpen, profile) { { onOpen(profile) } }
        ListItem(
            leadingContent = { leading(status) },
            headlineContent = { headline(profile) },
            supportingContent = { supporting(profile, status) },
            trailingContent = {
                trailing(profile, menuFor, vm, onSsh, onEdit, storageProfile, infoProfile, qrProfile)
            },
            modifier = Modifier.clickable(onClick = onClick),
        )
        HorizontalDivider()
    }
}
