/*
 * A key function that returns null for every item it is given.
 */
package com.example.vidly.ui.dashboard.chat

internal object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
