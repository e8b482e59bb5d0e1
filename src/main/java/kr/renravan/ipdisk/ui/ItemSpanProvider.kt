/*
 * Turns a per-item span function into the index-based form LazyGrid spans take, passing the scope
 * through unchanged.
 */
package kr.renravan.ipdisk.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanProvider(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside items throws, so items must match the grid's item count.
        return span(scope, items[index])
    }
}
