/*
 * Turns an index into the non-null key of the item at that position.
 */
package com.example.vidly.ui.dashboard.video.tools

internal class ListKeyLambda<T>(val key: (T) -> Any, val items: List<T>) : Function1<Int, Any> {
    override operator fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
