/*
 * Maps a list index to the content type of the category at that index by calling contentType on
 * items[index].
 */
package com.example.vidly.ui.dashboard.image.tools

class SelectedCategoryContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) =
        contentType(items[index])
}
