/*
 * A single chat entry; timestamp defaults to its creation time in epoch milliseconds.
 */
package com.example.vidly.core.ai

data class AiMessage(
    val text: String,
    val isUser: Boolean,
    val mediaUrl: String? = null,
    val mediaType: String? = null,
    val timestamp: Long = System.currentTimeMillis()
)
