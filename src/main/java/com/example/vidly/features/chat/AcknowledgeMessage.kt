/*
 * Hands the repository both possibly-null local ids and the server-assigned message id.
 */
package com.example.vidly.features.chat

internal suspend fun ChatViewModel.acknowledgeMessage(
    clientMessageId: String?,
    localId: String?,
    serverMessageId: Int
) {
    repository.updateMessageAck(clientMessageId, localId, serverMessageId)
}
