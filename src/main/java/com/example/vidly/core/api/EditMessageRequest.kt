/*
 * Carries the message id, user id and new content for an edit.
 */
package com.example.vidly.core.api

data class EditMessageRequest(
    val messageId: Int,
    val userId: Int,
    val content: String
)
