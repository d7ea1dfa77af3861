/*
 * Marks the message deleted for everyone through the view model's repository, keyed by its numeric
 * local id.
 */
package com.example.vidly.features.chat

class DeleteMessageForEveryoneAction(
    private val message: MessageModel,
    private val viewModel: ChatViewModel
) {
    suspend operator fun invoke() {
        // A non-numeric local id becomes 0, so "abc" or "-3" skips the repository call.
        val id = message.localId.toIntOrNull() ?: 0
        if (id > 0) viewModel.repository.markMessageDeletedForEveryone(id)
    }
}
