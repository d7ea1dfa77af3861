/*
 * Cleans up the item's file when an item is given, then deletes the row by id even if the item is
 * null.
 */
package com.example.vidly.features.workspace

import com.example.vidly.features.workspace.data.WorkspaceItem

internal suspend fun WorkspaceViewModel.removeItem(
    itemToRemove: WorkspaceItem?,
    itemId: String
) {
    itemToRemove?.let { cleanupItemFile(it) }
    dao.deleteItem(itemId)
}
