/*
 * Holds one chat message as an immutable value: its text or attachment details, sender and timing,
 * send status, read and selection flags, and fields for a quoted reply.
 */
package com.example.vidly.features.chat

/**
 * As a data class, equality compares every field, so copies differing only in progress or
 * isSelected are unequal.
 */
data class MessageModel(
    val id: Int? = null,
    val localId: String,
    val text: String,
    val fileName: String? = null,
    val fileSize: Long? = null,
    val progress: Int = 0,
    val senderId: String,
    val time: String,
    val timestamp: Long,
    val isMine: Boolean,
    val sendStatus: MessageSendStatus,
    val messageType: MessageKind = MessageKind.TEXT,
    val isRead: Boolean = false,
    val isSelected: Boolean = false,
    val replyToId: Int? = null,
    val replyToSender: String? = null,
    val replyToText: String? = null,
    val isDeletedForEveryone: Boolean = false,
    val transferId: String? = null
)
