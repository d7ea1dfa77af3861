/*
 * Saves an incoming text message through a repository built on the chat database, then sends the
 * sender a delivery receipt over the chat socket. The save comes first, so if it throws, no
 * receipt is sent.
 */
package com.example.vidly.navigation

import android.content.Context
import android.util.Log

import com.example.vidly.core.network.ChatSocketManager
import com.example.vidly.features.chat.ChatDataSource
import com.example.vidly.features.chat.ChatRepository
import com.example.vidly.features.chat.data.storage.ChatDatabase

internal suspend fun saveGlobalIncomingMessage(
    context: Context,
    conversationId: String,
    senderId: String,
    text: String,
    messageId: Int
) {
    try {
        val db = ChatDatabase.getDatabase(context)
        val repository = ChatRepository(ChatDataSource(db.chatMessageDao()))
        // Fall back to the sender when no usable conversation id was sent
        val targetConvId = conversationId.takeIf { it.isNotBlank() && it != "0" } ?: senderId
        // For example, a conversationId of "0" or "  " stores the message under senderId.
        repository.saveIncomingMessage(targetConvId, senderId, text, messageId)
        if (messageId > 0) {
            ChatSocketManager.socket.sendDelivered(senderId, messageId)
        }
    } catch (e: Exception) {
        // Exceptions from opening the database, saving or the socket all end here and are not
        // passed on.
        Log.e("VidlyGlobalMessage", "Error saving global incoming message", e)
    }
}
