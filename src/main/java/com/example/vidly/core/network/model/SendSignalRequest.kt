/*
 * Request body relaying a typed string payload from a sender to a receiver within one workspace.
 */
package com.example.vidly.core.network.model

data class SendSignalRequest(
    val workspaceId: String,
    val senderId: String,
    val receiverId: String,
    val signalType: String,
    val payload: String
)
