/*
 * Content-type lambda that returns null for any string item.
 */
package com.example.vidly.ui.dashboard.image.tools

internal object NullContentType : Function1<String, Any?> {

    override fun invoke(item: String): Any? = null

}
