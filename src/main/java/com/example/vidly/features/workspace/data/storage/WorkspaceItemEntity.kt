/*
 * Stores one workspace item as a row keyed by id; targetUserId groups rows for getItemsForChat,
 * and status is kept as the enum name string.
 */
package com.example.vidly.features.workspace.data.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "workspace_items")
data class WorkspaceItemEntity(
    @PrimaryKey val id: String,
    val targetUserId: String,
    val ownerId: String,
    val type: String,
    val data: String,
    val mimeType: String?,
    val localUri: String?,
    val downloadProgress: Int,
    val transferId: String?,
    val status: String,
    val x: Float,
    val y: Float,
    val thumbnailBase64: String?
)
