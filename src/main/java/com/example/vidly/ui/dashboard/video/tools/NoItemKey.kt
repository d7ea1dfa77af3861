/*
 * A key function that ignores its item and always returns null.
 */
package com.example.vidly.ui.dashboard.video.tools

object NoItemKey : Function1<Any?, Void?> {

    override fun invoke(item: Any?): Void? = null
}
