/*
 * Wraps a per-item key function as a lookup by list index.
 */
package com.example.vidly.ui.dashboard.video.tools

private class ItemKeyLambda<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
