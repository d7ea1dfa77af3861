/*
 * Read-only chat participant with a nullable avatar and an online flag.
 */
package com.example.vidly.core.chat

data class ChatUser(
    val id: String,
    val name: String,
    val avatar: String?,
    val online: Boolean
)
