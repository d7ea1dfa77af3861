/*
 * Adapts a per-item span function into the index-based form a lazy grid takes, looking the item up
 * by position before delegating.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class GridItemSpanLambda<T>(
    val span: (LazyGridItemSpanScope, T) -> GridItemSpan,
    val items: List<T>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override operator fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan {
        return span(p1, items[p2])
    }
}
