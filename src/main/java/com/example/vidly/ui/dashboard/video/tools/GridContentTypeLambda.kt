/*
 * Adapts a per-item content-type function into an index-based lookup over items.
 */
package com.example.vidly.ui.dashboard.video.tools

internal class GridContentTypeLambda<T>(
    val contentType: (T) -> Any?,
    val items: List<T>
) : Function1<Int, Any?> {
    override operator fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
