/*
 * Saves a file-receive failure as an incoming message from the target user with id -1.
 */
package com.example.vidly.features.chat

internal suspend fun ChatViewModel.saveFileTransferErrorMessage(error: String) {
    repository.saveIncomingMessage(
        conversationId,
        targetUserId,
        "❌ خطا در دریافت فایل: $error",
        -1
    )
}
