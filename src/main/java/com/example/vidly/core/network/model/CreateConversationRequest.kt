/*
 * Request body carrying the two user identifiers, both strings, for a new conversation.
 */
package com.example.vidly.core.network.model

data class CreateConversationRequest(
    val user1: String,
    val user2: String
)
