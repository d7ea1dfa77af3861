/*
 * Item key function that ignores its argument and always yields null.
 */
package com.example.vidly.ui.dashboard.image.tools

private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
