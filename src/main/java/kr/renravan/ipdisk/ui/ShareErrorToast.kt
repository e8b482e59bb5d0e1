/*
 * Toasts a thrown error's message with the same prefix used for file-open failures.
 */
package kr.renravan.ipdisk.ui

/** 예외 메시지를 토스트로 띄운다(침묵 실패 대신 원인 명시). */
internal suspend fun shareErrorToast(vm: AppViewModel, e: Throwable) {
    vm.toast("파일 열기 실패: ${e.message}")
}
