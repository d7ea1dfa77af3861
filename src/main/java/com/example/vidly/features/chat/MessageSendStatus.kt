/*
 * Names five send states for a chat message, SENDING through FAILED.
 */
package com.example.vidly.features.chat

enum class MessageSendStatus {
    SENDING, SENT, DELIVERED, SEEN, FAILED
}
