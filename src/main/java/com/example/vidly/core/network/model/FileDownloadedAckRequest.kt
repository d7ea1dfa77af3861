/*
 * Request body acknowledging a file download, identified by transfer id and receiver id.
 */
package com.example.vidly.core.network.model

data class FileDownloadedAckRequest(
    val transferId: String,
    val receiverId: String
)
