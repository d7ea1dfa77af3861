/*
 * Keeps a local message store in step with the chat server and exposes it as UI models. Outgoing
 * text and file messages are written locally first with status SENDING and a random client UUID.
 * Later calls attach the server id through updateMessageAck, or advance the status and file
 * progress. History sync and incoming socket messages both look up rows by server id under the
 * shared serverIdLock before inserting, so one server message maps to one row. Reads go through
 * getMessages, which maps each emitted list of stored rows to MessageModel with display time,
 * ownership and send status.
 */
package com.example.vidly.features.chat

import com.example.vidly.core.network.model.CreateConversationRequest
import com.example.vidly.features.chat.data.storage.ChatMessageEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ChatRepository(private val dataSource: ChatDataSource) {

    companion object {
        /**
         * Shared by every repository: a lookup by server id and the insert that follows it run as
         * one step, so two syncs, or a sync and a socket delivery, store a server id once.
         */
        private val serverIdLock = Mutex()
    }

    /**
     * Formats createdAt as 24-hour hours and minutes, for example 14:05, in the device locale read
     * when the repository is built; toModel is its only user.
     */
    private val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())

    fun getMessages(
        conversationId: Int,
        currentUserId: String
    ): Flow<List<MessageModel>> {
        // Maps again on every emission of the local store, so labels and ownership are recomputed
        // whenever a stored row changes.
        return dataSource.getLocalMessages(conversationId).map { entities ->
            entities.map { entity -> entity.toModel(currentUserId) }
        }
    }

    suspend fun getOrCreateConversation(token: String?, user1: String?, user2: String?): Int {
        val request = CreateConversationRequest(user1 = user1.orEmpty(), user2 = user2.orEmpty())
        val response = dataSource.createConversationRemote(token, request)
        // A positive id from the server wins; otherwise user2 parsed as a number is used, then 0.
        // For example, a response id of 0 with user2 "42" returns 42.
        return response?.getRealConversationId()?.takeIf { it > 0 } ?: user2?.toIntOrNull() ?: 0
    }

    suspend fun fetchAndSyncHistory(token: String?, conversationId: String?, receiverId: String? = null) {
        // A missing or non-numeric conversation id, or a null remote list, ends the sync with
        // nothing written.
        val convIdInt = conversationId?.toIntOrNull() ?: return
        val remoteMessages = dataSource.fetchChatHistoryRemote(token, conversationId, receiverId) ?: return
    
        remoteMessages.forEach { remote ->
            val createdAtMillis = remote.created_at?.toLongOrNull() ?: System.currentTimeMillis()
            
            // همگام‌سازی وضعیت (Status) و زمان‌بندی‌ها
            val remoteStatus = when {
                // seenAt outranks deliveredAt, so a message with both set is stored as READ.
                !remote.seenAt.isNullOrBlank() -> "READ"
                !remote.deliveredAt.isNullOrBlank() -> "DELIVERED"
                else -> "SENT"
            }

            // Messages without a positive server id are skipped entirely; only positive ids take
            // part in the locked lookup and insert.
            if (remote.id > 0) serverIdLock.withLock {
                // خیلی مهم: پیدا کردن با ID سرور برای جلوگیری از تکرار
                val existing = dataSource.findByServerMessageId(remote.id)
                // A known row keeps its local id, type, time and reply fields; only the status
                // changes, and the content too when the server sent one.
                if (existing != null) {
                    // به‌روزرسانی شناسه سرور، متن و وضعیت پیام موجود
                    val updated = existing.copy(
                        serverMessageId = remote.id,
                        status = remoteStatus,
                        content = remote.content ?: existing.content
                    )
                    dataSource.saveLocalMessage(updated)
                } else {
                    // سیو کردن پیام جدید
                    val msgType = remote.message_type?.takeIf { it.isNotBlank() }
                        ?: "TEXT"
                        
                    // Rows from history carry no client UUID, so updateMessageAck can match them
                    // only by local id; id 0 lets the store assign the local id.
                    val entity = ChatMessageEntity(
                        id = 0,
                        serverMessageId = remote.id,
                        clientMessageId = null,
                        conversationId = convIdInt,
                        senderId = remote.sender_id,
                        receiverId = receiverId?.toIntOrNull() ?: 0,
                        content = remote.content,
                        type = msgType,
                        createdAt = createdAtMillis,
                        status = remoteStatus
                    )
                    dataSource.saveLocalMessage(entity)
                }
            }
        }
    }

    suspend fun sendMessageInfo(
        conversationId: String?,
        senderId: String?,
        receiverId: String?,
        text: String?,
        replyToId: Int? = null,
        replyToSender: String? = null,
        replyToText: String? = null
    ): OutgoingMessageInfo {
        // The UUID is returned with the local id so the caller can later pass it to
        // updateMessageAck and tie the server's ack to this row.
        val uuid = UUID.randomUUID().toString()
        val entity = ChatMessageEntity(
            id = 0,
            serverMessageId = null,
            clientMessageId = uuid,
            conversationId = conversationId?.toIntOrNull() ?: 0,
            senderId = senderId?.toIntOrNull() ?: 0,
            receiverId = receiverId?.toIntOrNull() ?: 0,
            content = text,
            type = "TEXT",
            createdAt = System.currentTimeMillis(),
            status = "SENDING",
            replyToId = replyToId,
            replyToSender = replyToSender,
            replyToText = replyToText
        )
        // The row is inserted before any network step and starts as SENDING; the returned value is
        // the new row's local id.
        val localId = dataSource.saveLocalMessage(entity)
        return OutgoingMessageInfo(localId, uuid)
    }

    suspend fun sendMessage(
        conversationId: String?,
        senderId: String?,
        receiverId: String?,
        text: String?
    ): Long {
        // This wrapper drops the client UUID and reply fields, so its callers can only ack by
        // local id.
        return sendMessageInfo(conversationId, senderId, receiverId, text).localId
    }

    suspend fun deleteLocalMessage(localId: Int) {
        dataSource.deleteLocalMessage(localId)
    }

    suspend fun markMessageDeletedForEveryone(localId: Int) {
        // An unknown local id is a no-op. The content is overwritten with a fixed notice, so the
        // original text is no longer stored.
        val existing = dataSource.findLocalById(localId) ?: return
        val updatedEntity = existing.copy(
            content = "این پیام حذف شد",
            isDeletedForEveryone = true
        )
        dataSource.saveLocalMessage(updatedEntity)
    }

    suspend fun updateMessageAck(clientUuid: String?, localId: String?, serverId: Int) {
        // The client UUID takes precedence; the local id is used only when no UUID is given. A
        // local id of "abc", "0" or "-3" updates nothing.
        if (!clientUuid.isNullOrBlank()) {
            dataSource.updateServerMessageIdByClientUuid(clientUuid, serverId)
        } else if (!localId.isNullOrBlank()) {
            val localIdInt = localId.toIntOrNull() ?: 0
            if (localIdInt > 0) {
                dataSource.updateServerMessageId(localIdInt, serverId)
            }
        }
    }

    suspend fun saveFileMessage(
        conversationId: String?,
        senderId: String?,
        receiverId: String?,
        fileName: String?,
        fileSize: Long,
        transferId: String? = null
    ): Int {
        // Content holds a bracketed file label, the same prefix saveIncomingMessage checks for.
        // The row stays SENDING until updateFileProgress reports 100 or more.
        val entity = ChatMessageEntity(
            id = 0,
            serverMessageId = null,
            clientMessageId = UUID.randomUUID().toString(),
            conversationId = conversationId?.toIntOrNull() ?: 0,
            senderId = senderId?.toIntOrNull() ?: 0,
            receiverId = receiverId?.toIntOrNull() ?: 0,
            content = "[فایل: $fileName]",
            type = "FILE",
            fileName = fileName,
            fileSize = fileSize,
            createdAt = System.currentTimeMillis(),
            status = "SENDING",
            transferId = transferId
        )

        val localId = dataSource.saveLocalMessage(entity)
        return localId.toInt()
    }

    suspend fun updateFileProgress(messageId: Int, progress: Int) {
        dataSource.updateLocalFileProgress(messageId, progress)
        // Any progress of 100 or above, for example 100 or 105, also marks the row SENT; lower
        // values only move the progress.
        if (progress >= 100) {
            dataSource.updateLocalMessageStatus(messageId, "SENT")
        }
    }

    /**
     * Unlike getMessages, this returns stored rows with no mapping to MessageModel.
     */
    fun getAllLastMessages(): Flow<List<ChatMessageEntity>> = dataSource.getAllLastMessages()

    suspend fun saveIncomingMessage(
        conversationId: String?,
        senderId: String?,
        text: String?,
        messageId: Int,
        transferId: String? = null,
        fileName: String? = null,
        fileSize: Long? = null,
        type: String? = "TEXT"
    ): Unit = serverIdLock.withLock {
        // A transferId forces FILE even when type says TEXT. Otherwise FILE comes from the type or
        // from the bracketed file prefix in the text. A null type falls through and is stored as
        // TEXT.
        val inferredType = when {
            !transferId.isNullOrBlank() -> "FILE"
            type == "FILE" || text?.startsWith("[فایل:") == true -> "FILE"
            else -> type
        }

        // A messageId of 0 or below skips the lookup, so every such call inserts a new row with no
        // server id.
        val serverId = messageId.takeIf { it > 0 }
        val existing = serverId?.let { dataSource.findByServerMessageId(it) }
        if (existing != null) {
            // Unlike history sync, the content is replaced even with null. File name, size and
            // transferId keep their old values when the new ones are null, and the status is set
            // to SENT.
            val updated = existing.copy(
                content = text,
                fileName = fileName ?: existing.fileName,
                fileSize = fileSize ?: existing.fileSize,
                type = inferredType ?: "TEXT",
                status = "SENT",
                transferId = transferId ?: existing.transferId
            )
            dataSource.saveLocalMessage(updated)
            // withLock is inline, so this return leaves the function, and the mutex is released on
            // the way out.
            return
        }

        // receiverId is stored as 0 because no receiver is passed in.
        val entity = ChatMessageEntity(
            id = 0,
            clientMessageId = null,
            conversationId = conversationId?.toIntOrNull() ?: 0,
            senderId = senderId?.toIntOrNull() ?: 0,
            receiverId = 0,
            content = text,
            fileName = fileName,
            fileSize = fileSize,
            type = inferredType ?: "TEXT",
            createdAt = System.currentTimeMillis(),
            status = "SENT",
            transferId = transferId,
            serverMessageId = serverId
        )
        dataSource.saveLocalMessage(entity)
    }

    suspend fun updateMessageStatus(messageId: String?, status: String?, isLocalId: Boolean = false) {
        try {
            val statusLabel = when (status) {
                "seen" -> "READ"
                "delivered" -> "DELIVERED"
                "failed" -> "FAILED"
                "SENDING" -> "SENDING"
                else -> "SENT"
            }
            // The number is a server message id, or a local row id when isLocalId is set.
            // Statuses other than seen, delivered, failed or SENDING map to SENT. Any exception is
            // swallowed, so a failed update leaves the stored status unchanged.
            val id = messageId?.toIntOrNull() ?: 0
            // Ids of 0 or below, including unparsable ones turned into 0, are ignored.
            if (id > 0) {
                if (isLocalId) dataSource.updateLocalMessageStatus(id, statusLabel)
                else dataSource.updateMessageStatusByServerId(id, statusLabel)
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Status strings it does not list, SENDING included, map to MessageSendStatus.SENDING. Any
     * type but FILE becomes MessageKind.TEXT. id carries the server id, which is null until acked,
     * while localId is the row id as a string.
     */
    private fun ChatMessageEntity.toModel(currentUserId: String): MessageModel {
        return MessageModel(
            id = serverMessageId,
            localId = id.toString(),
            text = content.orEmpty(),
            fileName = fileName,
            fileSize = fileSize,
            progress = fileProgress,
            senderId = senderId.toString(),
            time = timeFormatter.format(Date(createdAt)),
            timestamp = createdAt,
            isMine = senderId.toString() == currentUserId,
            isRead = isRead,
            sendStatus = when (status) {
                "SENT" -> MessageSendStatus.SENT
                "DELIVERED" -> MessageSendStatus.DELIVERED
                "READ" -> MessageSendStatus.SEEN
                "FAILED" -> MessageSendStatus.FAILED
                else -> MessageSendStatus.SENDING
            },
            messageType = if (type == "FILE") {
                MessageKind.FILE_REFERENCE
            } else {
                MessageKind.TEXT
            },
            replyToId = replyToId,
            replyToSender = replyToSender,
            replyToText = replyToText,
            isDeletedForEveryone = isDeletedForEveryone,
            transferId = transferId
        )
    }
}
