/*
 * Holds one transfer's progress as Compose state, so that any composable reading bytes, total,
 * speed, status or error recomposes when a worker updates them.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.atomic.AtomicBoolean

class TransferTask(
    val id: String,
    val name: String,
    val direction: String,
    total: Long = -1,
) {
    var bytes by mutableLongStateOf(0L)
    /**
     * Starts at the constructor's total, which is -1 when none is given.
     */
    var total by mutableLongStateOf(total)
    var speed by mutableLongStateOf(0L)
    var status by mutableStateOf("waiting")
    var error by mutableStateOf<String?>(null)
    val cancelled = AtomicBoolean(false)
    var retry: (() -> Unit)? = null
    var refreshProfileId: String? = null
    var refreshPath: String? = null
}
