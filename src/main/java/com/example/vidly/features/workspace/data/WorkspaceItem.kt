/*
 * Describes one workspace item in memory; the defaults mean a completed item placed at the origin
 * needs only an id, owner, type and data.
 */
package com.example.vidly.features.workspace.data

data class WorkspaceItem(
    val id: String,
    val ownerId: String,
    val type: String,
    val data: String,
    val mimeType: String? = null,
    val localUri: String? = null,
    val downloadProgress: Int = 0,
    val transferId: String? = null,
    val status: TransferStatus = TransferStatus.COMPLETED,
    val x: Float = 0f,
    val y: Float = 0f,
    val thumbnailBase64: String? = null
)
