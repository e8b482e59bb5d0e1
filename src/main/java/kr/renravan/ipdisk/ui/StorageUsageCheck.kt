/*
 * Runs a disk usage command over an SSH session for the profile. If the caller's flag is still
 * active, it stores the text output and clears the loading flag.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.SshTerminalSession

internal suspend fun storageUsageCheck(
    profile: NasProfile,
    active: Ref.BooleanRef,
    output: MutableState<String>,
    loading: MutableState<Boolean>,
) {
    val session = SshTerminalSession(profile)
    val res = session.executeCommand("df -h")
    // Only publish the result while the dialog is still shown
    if (active.element) {
        output.value = res
        loading.value = false
    }
}
