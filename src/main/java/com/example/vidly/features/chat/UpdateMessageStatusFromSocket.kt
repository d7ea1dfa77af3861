/*
 * Passes a socket-reported status for a message straight to the repository.
 */
package com.example.vidly.features.chat

internal suspend fun ChatViewModel.updateMessageStatusFromSocket(
    messageId: String,
    status: String
) {
    repository.updateMessageStatus(messageId, status)
}
