/*
 * Maps a list index to the key lambda's result for the string at that position.
 */
package com.example.vidly.ui.dashboard.image.tools

internal class ItemKeyWrapper(
    private val key: (String) -> Any?,
    private val items: List<String>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
