package com.example.vidly.ui.dashboard.video.tools

// Default content type for list items: every item has none.
private object NullItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
