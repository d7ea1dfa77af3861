/*
 * Maps a list index to its item's key by applying key to items[index].
 */
package com.example.vidly.ui.dashboard.video.tools

class ItemKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any = key.invoke(items[index])
}
