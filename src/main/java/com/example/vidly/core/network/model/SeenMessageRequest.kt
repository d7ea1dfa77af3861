/*
 * Request body naming the message to mark as seen by its numeric id.
 */
package com.example.vidly.core.network.model

data class SeenMessageRequest(
    val messageId: Int
)
