/*
 * Read-only chat message pairing a sender id and text with a timestamp.
 */
package com.example.vidly.core.chat

data class Message(
    val id: String,
    val senderId: String,
    val text: String,
    val timestamp: Long
)
