/*
 * One chat-list row per conversation, built and filtered by ChatListViewModel.
 */
package com.example.vidly.features.chat

/**
 * The view model replaces friendName via copy after fetching the user.
 */
data class ChatSummary(
    val conversationId: Int,
    val friendName: String,
    val lastMessage: String,
    val time: String,
    val unreadCount: Int,
    val friendId: String,
)
