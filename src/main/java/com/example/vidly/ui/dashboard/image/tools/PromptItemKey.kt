/*
 * A key function that returns null for every item, so no item gets an explicit key.
 */
package com.example.vidly.ui.dashboard.image.tools

object PromptItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? =
        null
}
