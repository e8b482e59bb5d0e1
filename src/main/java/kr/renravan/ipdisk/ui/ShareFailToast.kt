/*
 * Toasts the message of a result the caller already knows is a failure.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.Outcome

/** Outcome.Fail 메시지를 토스트로 띄운다. */
internal suspend fun shareFailToast(vm: AppViewModel, r: Outcome<Unit>) {
    vm.toast((r as Outcome.Fail).message)
}
