/*
 * Parses a JSON array from a sync payload and inserts each item whose id is not yet in the UI
 * state, stored under targetUserId. Items of type FILE start as PENDING and all others as
 * COMPLETED. Any parse or insert error silently ends the loop, and items inserted before it stay.
 */
package com.example.vidly.features.workspace

import com.example.vidly.features.workspace.data.TransferStatus
import com.example.vidly.features.workspace.data.WorkspaceItem
import com.example.vidly.features.workspace.data.storage.toEntity
import org.json.JSONArray

internal suspend fun WorkspaceViewModel.handleSyncResponse(payload: String) {
    try {
        val array = JSONArray(payload)
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            val id = json.getString("id")

            // Only items not yet shown are stored
            val isExisting = _uiState.value.items.any { it.id == id }
            if (!isExisting) {
                val item = WorkspaceItem(
                    id = id,
                    ownerId = json.getString("ownerId"),
                    type = json.getString("type"),
                    data = json.getString("data"),
                    mimeType = json.optString("mimeType", null),
                    x = json.getDouble("x").toFloat(),
                    y = json.getDouble("y").toFloat(),
                    thumbnailBase64 = json.optString("thumbnail", null),
                    status = if (json.getString("type") == "FILE") TransferStatus.PENDING else TransferStatus.COMPLETED
                )

                dao.insertItem(item.toEntity(targetUserId))
            }
        }
    } catch (_: Exception) { }
}
