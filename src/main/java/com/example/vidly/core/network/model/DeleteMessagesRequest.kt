/*
 * Request body listing the message ids to delete, along with the acting user id.
 */
package com.example.vidly.core.network.model

data class DeleteMessagesRequest(
    val messageIds: List<Int>,
    val userId: Int
)
