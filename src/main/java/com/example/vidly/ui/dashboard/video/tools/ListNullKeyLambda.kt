/*
 * Singleton function that ignores its argument and always returns null.
 */
package com.example.vidly.ui.dashboard.video.tools

internal object ListNullKeyLambda : Function1<Any?, Nothing?> {
    override operator fun invoke(p1: Any?): Nothing? {
        return null
    }
}
