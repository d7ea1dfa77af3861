/*
 * Gives every list index a null content type after reading that item.
 */
package com.example.vidly.ui.dashboard.workflow

class WorkflowBuilderScreenItemsContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
