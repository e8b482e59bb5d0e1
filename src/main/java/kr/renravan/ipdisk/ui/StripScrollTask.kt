package kr.renravan.ipdisk.ui

import androidx.compose.foundation.lazy.LazyListState

/** 스트립을 현재 viewerIndex 위치로 스크롤. */
internal class StripScrollTask(
    private val stripState: LazyListState,
    private val vm: AppViewModel,
) { suspend fun run() { stripState.animateScrollToItem(vm.viewerIndex) } }
