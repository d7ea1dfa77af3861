package com.example.vidly.ui.dashboard.image.tools

// Resolves the lazy grid key for the item at the given index.
class MultiStudioItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Index must lie within items, and each key must be unique across the grid.
        return key(items[index])
    }
}
