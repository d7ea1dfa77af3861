/*
 * Turns a per-string content-type lambda into an index lookup over the given list.
 */
package com.example.vidly.ui.dashboard.image.tools

internal class ItemContentTypeWrapper(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
