/*
 * Turns an item key function into an index-based one by passing items[index] to key.
 */
package com.example.vidly.ui.dashboard.image.tools

class PromptItemKeySelector(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) =
        key(items[index])
}
