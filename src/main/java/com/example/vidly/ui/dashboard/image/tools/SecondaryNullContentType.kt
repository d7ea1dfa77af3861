/*
 * A function that ignores its argument and always returns null.
 */
package com.example.vidly.ui.dashboard.image.tools

object SecondaryNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
