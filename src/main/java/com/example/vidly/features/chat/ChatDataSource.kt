package com.example.vidly.features.chat

import com.example.vidly.core.network.RetrofitProvider
import com.example.vidly.core.network.model.CreateConversationRequest
import com.example.vidly.core.network.model.CreateConversationResponse
import com.example.vidly.core.network.model.MessageResponse
import com.example.vidly.core.network.model.SendMessageRequest
import com.example.vidly.features.chat.data.storage.ChatMessageDao
import com.example.vidly.features.chat.data.storage.ChatMessageEntity
import kotlinx.coroutines.flow.Flow
import retrofit2.Response

/**
 * Local methods delegate straight to the DAO. Remote methods go through the shared Retrofit
 * service.
 */
class ChatDataSource(private val chatMessageDao: ChatMessageDao) {

    // --- Local Database Operations ---

    fun getLocalMessages(conversationId: Int): Flow<List<ChatMessageEntity>> =
        chatMessageDao.getMessages(conversationId)

    suspend fun saveLocalMessage(entity: ChatMessageEntity) =
        chatMessageDao.insertMessage(entity)

    suspend fun findByServerMessageId(serverId: Int): ChatMessageEntity? =
        chatMessageDao.findByServerMessageId(serverId)

    suspend fun findLocalById(localId: Int): ChatMessageEntity? =
        chatMessageDao.findLocalById(localId)

    /**
     * Matches a local row by its client-generated UUID before any server id is attached.
     */
    suspend fun findByClientMessageId(clientUuid: String): ChatMessageEntity? =
        chatMessageDao.findByClientMessageId(clientUuid)

    /**
     * Marks the row "SENT" together with storing its server id.
     */
    suspend fun updateServerMessageId(localId: Int, serverId: Int) {
        chatMessageDao.updateServerMessageId(localId, serverId, "SENT")
    }

    /**
     * Attaches the server id to the row found by client UUID and marks it "SENT" in the same
     * update.
     */
    suspend fun updateServerMessageIdByClientUuid(clientUuid: String, serverId: Int) {
        chatMessageDao.updateServerMessageIdByClientUuid(clientUuid, serverId, "SENT")
    }

    suspend fun updateMessageStatusByServerId(serverId: Int, status: String) {
        chatMessageDao.updateMessageStatusByServerId(serverId, status)
    }

    fun getAllLastMessages(): Flow<List<ChatMessageEntity>> =
        chatMessageDao.getAllLastMessages()

    suspend fun deleteLocalMessage(messageId: Int) {
        chatMessageDao.deleteMessage(messageId)
    }

    suspend fun updateLocalMessageStatus(messageId: Int, status: String) {
        chatMessageDao.updateMessageStatus(messageId, status)
    }

    suspend fun updateLocalFileProgress(messageId: Int, progress: Int) {
        chatMessageDao.updateFileProgress(messageId, progress)
    }


    // --- Remote API Calls ---

    /**
     * Calls the remote API to create a conversation.
     * Returns the response body, or null on an unsuccessful response or exception.
     */
    suspend fun createConversationRemote(token: String?, request: CreateConversationRequest): CreateConversationResponse? {
        return try {
            // Access static instance of the service adapter
            val response = RetrofitProvider.service.createConversation(token, request)
            // A successful response with an empty body also returns null, so callers see it the
            // same as a failure.
            if (response.isSuccessful) response.body() else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Calls the remote API to fetch conversation history.
     * Returns the list of messages, or null on an unsuccessful response or exception.
     */
    suspend fun fetchChatHistoryRemote(token: String?, conversationId: String, receiverId: String?): List<MessageResponse>? {
        return try {
            // Access static instance of the service adapter
            val response = RetrofitProvider.service.getChatHistory(token, conversationId, receiverId)
            // Null covers both HTTP errors and thrown exceptions. An empty list means the call
            // succeeded with no messages.
            if (response.isSuccessful) response.body() else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Calls the remote API to send a message.
     * Returns the raw Response<MessageResponse> so the caller can inspect the status code.
     */
    suspend fun sendRemoteMessage(request: SendMessageRequest): Response<MessageResponse> {
        // Unlike the other remote calls, exceptions are not caught here and reach the caller.
        return RetrofitProvider.service.sendMessage(request)
    }
}
