/*
 * Saves an incoming file message to the local chat database, then sends the sender a delivery
 * receipt over the chat socket. The receipt comes after the save, so a save that throws sends no
 * receipt. Any exception is logged and not rethrown.
 */
package com.example.vidly.navigation

import android.content.Context
import android.util.Log

import com.example.vidly.core.network.ChatSocketManager
import com.example.vidly.features.chat.ChatDataSource
import com.example.vidly.features.chat.ChatRepository
import com.example.vidly.features.chat.data.storage.ChatDatabase

internal suspend fun saveGlobalIncomingFileMessage(
    context: Context,
    conversationId: String,
    senderId: String,
    text: String,
    messageId: Int,
    fileId: String,
    fileName: String,
    fileSize: Long?
) {
    try {
        val db = ChatDatabase.getDatabase(context)
        val repository = ChatRepository(ChatDataSource(db.chatMessageDao()))
        // Fall back to the sender when no usable conversation id was sent
        val targetConvId = conversationId.takeIf { it.isNotBlank() && it != "0" } ?: senderId
        // The literal "FILE" goes in as the last argument after the file fields, and fileSize may
        // be null.
        repository.saveIncomingMessage(targetConvId, senderId, text, messageId, fileId, fileName, fileSize, "FILE")
        // Message ids of zero or below are saved but get no receipt.
        if (messageId > 0) {
            ChatSocketManager.socket.sendDelivered(senderId, messageId)
        }
    } catch (e: Exception) {
        Log.e("VidlyGlobalMessage", "Error saving global incoming file message", e)
    }
}
