/*
 * Stores an incoming message, then sends delivered and possibly seen receipts for other users'
 * messages.
 */
package com.example.vidly.features.chat

internal suspend fun ChatViewModel.saveAndAcknowledgeIncomingMessage(
    convId: String,
    senderId: String,
    content: String,
    messageId: Int
) {
    // A blank or "0" conversation id falls back to the current conversation.
    val resolvedConvId = convId.takeIf { it.isNotBlank() && it != "0" } ?: conversationId
    repository.saveIncomingMessage(resolvedConvId, senderId, content, messageId)
    if (senderId != currentUserId && messageId > 0) {
        socket.sendDelivered(senderId, messageId)
        // Seen is sent only once initialized and only for the conversation currently open.
        if (isInitialized && resolvedConvId == conversationId) {
            socket.sendSeen(senderId, messageId)
        }
    }
}
