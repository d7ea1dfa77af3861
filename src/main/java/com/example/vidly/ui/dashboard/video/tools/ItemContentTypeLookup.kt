/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.example.vidly.ui.dashboard.video.tools

private class ItemContentTypeLookup(
    private val contentType:
        (Any) -> Any?,
    private val items:
        List<Any>
) : (Int) -> Any? {
    override fun invoke(
        index: Int
    ): Any? {
        // An index outside items throws IndexOutOfBoundsException.
        return contentType(
            items[index]
        )
    }
}
