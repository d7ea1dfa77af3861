package com.example.vidly.ui.dashboard.image.tools

// Resolves the lazy grid content type for the item at the given index.
class MultiStudioItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Index must lie within items; a null content type is allowed.
        return contentType(items[index])
    }
}
