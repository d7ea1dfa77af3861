/*
 * Saves a placeholder incoming message, naming the file being received, in the view model's
 * current conversation with its target user.
 */
package com.example.vidly.features.chat

class SaveIncomingFileMessage(
    private val viewModel: ChatViewModel,
    private val fileName: String
) {
    suspend operator fun invoke() {
        // Conversation and user ids are read from the view model at call time, so they must
        // already be set.
        viewModel.repository.saveIncomingMessage(
            viewModel.conversationId,
            viewModel.targetUserId,
            "📥 در حال دریافت فایل: $fileName...",
            -1
        )
    }
}
