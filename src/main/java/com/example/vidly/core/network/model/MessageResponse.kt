/*
 * Maps one chat message from JSON; the snake_case properties match their keys as named, while
 * annotations map the two camelCase timestamps.
 */
package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

data class MessageResponse(
    val id: Int,
    val conversation_id: Int,
    val sender_id: Int,
    val message_type: String,
    val content: String,
    val created_at: String,
    @SerializedName("delivered_at")
    val deliveredAt: String? = null,
    @SerializedName("seen_at")
    val seenAt: String? = null
)
