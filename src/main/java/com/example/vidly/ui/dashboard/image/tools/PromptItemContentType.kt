/*
 * Turns a per-item content-type function into an index-based one by looking up items[index].
 */
package com.example.vidly.ui.dashboard.image.tools

class PromptItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) =
        contentType(items[index])
}
