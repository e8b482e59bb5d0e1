/*
 * Suspends while the view model's viewerGps call runs and returns its result unchanged.
 */
package kr.renravan.ipdisk.ui

suspend fun loadViewerGps(vm: AppViewModel) = vm.viewerGps()
