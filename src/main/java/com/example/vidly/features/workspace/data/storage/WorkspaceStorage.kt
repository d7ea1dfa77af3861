package com.example.vidly.features.workspace.data.storage

import com.example.vidly.features.workspace.data.TransferStatus
import com.example.vidly.features.workspace.data.WorkspaceItem

fun WorkspaceItem.toEntity(targetUserId: String): WorkspaceItemEntity {
    return WorkspaceItemEntity(
        id = this.id,
        targetUserId = targetUserId,
        ownerId = this.ownerId,
        type = this.type,
        data = this.data,
        mimeType = this.mimeType,
        localUri = this.localUri,
        downloadProgress = this.downloadProgress,
        transferId = this.transferId,
        status = this.status.name,
        x = this.x,
        y = this.y,
        thumbnailBase64 = this.thumbnailBase64
    )
}

/**
 * valueOf throws IllegalArgumentException if the stored status is not an exact TransferStatus
 * name, for example lowercase "completed".
 */
fun WorkspaceItemEntity.toDomain(): WorkspaceItem {
    return WorkspaceItem(
        id = this.id,
        ownerId = this.ownerId,
        type = this.type,
        data = this.data,
        mimeType = this.mimeType,
        localUri = this.localUri,
        downloadProgress = this.downloadProgress,
        transferId = this.transferId,
        status = TransferStatus.valueOf(this.status),
        x = this.x,
        y = this.y,
        thumbnailBase64 = this.thumbnailBase64
    )
}
