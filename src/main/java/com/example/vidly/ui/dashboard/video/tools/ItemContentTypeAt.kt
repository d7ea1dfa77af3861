/*
 * Maps a list index to its item's content type by applying contentType to items[index].
 */
package com.example.vidly.ui.dashboard.video.tools

class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
