/*
 * Copies transfer progress into a TransferTask: bytes and total on each call, speed at most every
 * 500 ms, and cancellation read back from the task's flag.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.TransferListener

/** 전송 진행 콜백 → 전송 객체에 진행률 기록  */
class TransferTaskListener(private val task: TransferTask) :
    TransferListener {
    private var lastBytes = 0L
    private var lastTime = System.currentTimeMillis()

    override fun onProgress(bytes: Long, total: Long) {
        task.bytes = bytes
        if (total > 0) task.total = total
        val now = System.currentTimeMillis()
        val dt = now - lastTime
        if (dt >= 500 && bytes > lastBytes) {
            // Bytes per second, e.g. 600000 bytes over 750 ms gives 800000.
            task.speed = (bytes - lastBytes) * 1000 / dt
            lastBytes = bytes
            lastTime = now
        }
    }

    override fun isCancelled(): Boolean {
        return task.cancelled.get()
    }
}
