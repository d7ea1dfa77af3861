/*
 * One stored chat message. The local id is generated on insert, while serverMessageId and
 * clientMessageId tie the row to the remote message. The reply fields hold a copy of the quoted
 * message's sender and text.
 */
package com.example.vidly.features.chat.data.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "messages")
data class ChatMessageEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val serverMessageId: Int? = null,
    val clientMessageId: String? = null,
    val conversationId: Int,
    val senderId: Int,
    val receiverId: Int,
    val content: String?,
    val fileName: String? = null,
    val fileSize: Long? = null,
    val fileProgress: Int = 0,
    val type: String,
    val createdAt: Long,
    val isRead: Boolean = false,
    val status: String = "SENT",
    val replyToId: Int? = null,
    val replyToSender: String? = null,
    val replyToText: String? = null,
    val isDeletedForEveryone: Boolean = false,
    val transferId: String? = null
)
