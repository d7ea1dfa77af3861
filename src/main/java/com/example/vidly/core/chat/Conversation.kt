/*
 * Read-only conversation record listing member ids, optionally tied to a workspace.
 */
package com.example.vidly.core.chat

data class Conversation(
    val id: String,
    val members: List<String>,
    val lastMessage: String,
    val updatedAt: Long,
    val workspaceId: String? = null
)
