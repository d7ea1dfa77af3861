package com.example.vidly.ui.dashboard.video.tools

/**
 * A key function that returns null for every item, whatever is passed.
 */
private object NullItemKey :
    (Any?) -> Any? {
    override fun invoke(
        item: Any?
    ): Any? {
        return null
    }
}
