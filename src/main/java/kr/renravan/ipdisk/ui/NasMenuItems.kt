/*
 * Builds the dropdown entries for one NAS profile. Every entry first sets menuFor to null, which
 * closes the menu, and then acts on the profile. Some entries call the view model or a caller
 * callback. Others put the profile into a shared state holder, and a non-null value there tells
 * the caller which dialog to show and for which profile. The holders belong to the caller, so
 * these writes take effect there.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.NetworkCheck
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kr.renravan.ipdisk.R
import kr.renravan.ipdisk.data.NasProfile

internal class NasMenuItems(
    private val vm: AppViewModel,
    private val p: NasProfile,
    private val onSsh: (NasProfile) -> Unit,
    private val onEdit: (NasProfile) -> Unit,
    private val menuFor: MutableState<NasProfile?>,
    private val storageProfile: MutableState<NasProfile?>,
    private val infoProfile: MutableState<NasProfile?>,
    private val qrProfile: MutableState<NasProfile?>,
) {
    /**
     * Has to run inside a ColumnScope, such as the DropdownMenu content, because DropdownMenuItem
     * is laid out in a column.
     */
    @Composable
    fun ColumnScope.Content() {
        // The ping result comes back through a callback as ok, ms and err. On success the toast
        // shows ms. On failure it shows err, or the generic no-response text when err is null.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.loc_btn_ping_test)) },
            onClick = {
                menuFor.value = null
                vm.pingProfile(p) { ok, ms, err ->
                    if (ok) vm.toast(AppStrings.get(R.string.loc_ping_success_fmt, ms))
                    else vm.toast(AppStrings.get(R.string.loc_ping_failure_fmt, err ?: AppStrings.get(R.string.loc_no_response)))
                }
            },
            leadingIcon = { Icon(Icons.Outlined.NetworkCheck, null, modifier = Modifier.size(18.dp)) },
        )
        // Hands the profile to the caller's onSsh, which opens the terminal.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.loc_dropdown_ssh_terminal)) },
            onClick = {
                menuFor.value = null
                onSsh(p)
            },
            leadingIcon = { Icon(Icons.Outlined.Terminal, null, modifier = Modifier.size(18.dp)) },
        )
        // This and the next two entries only set their state holder; the dialogs themselves are
        // drawn elsewhere.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.loc_dropdown_storage_info)) },
            onClick = {
                menuFor.value = null
                storageProfile.value = p
            },
            leadingIcon = { Icon(Icons.Outlined.Storage, null, modifier = Modifier.size(18.dp)) },
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.loc_dropdown_system_info)) },
            onClick = {
                menuFor.value = null
                infoProfile.value = p
            },
            leadingIcon = { Icon(Icons.Outlined.Info, null, modifier = Modifier.size(18.dp)) },
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.loc_menu_show_qr)) },
            onClick = {
                menuFor.value = null
                qrProfile.value = p
            },
            leadingIcon = { Icon(Icons.Outlined.QrCode2, null, modifier = Modifier.size(18.dp)) },
        )
        // Edit and delete have no leading icon, unlike the entries above.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.loc_menu_edit)) },
            onClick = { menuFor.value = null; onEdit(p) },
        )
        // The profile is passed to vm.delete as soon as the entry is tapped.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.loc_menu_delete)) },
            onClick = { menuFor.value = null; vm.delete(p) },
        )
    }
}
