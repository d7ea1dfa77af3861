/*
 * Turns a per-item key function into a lookup by list index, returning non-null keys.
 */
package com.example.vidly.ui.dashboard.video.tools

private class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(
        index: Int
    ): Any {
        return key(
            items[index]
        )
    }
}
