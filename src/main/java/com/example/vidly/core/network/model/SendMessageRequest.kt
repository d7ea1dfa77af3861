/*
 * Request body for sending chat text, with the conversation and sender ids as strings.
 */
package com.example.vidly.core.network.model

data class SendMessageRequest(
    val conversationId: String,
    val senderId: String,
    val content: String
)
