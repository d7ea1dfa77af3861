/*
 * Deletes the message on this device only, through the view model's repository, keyed by its
 * numeric local id.
 */
package com.example.vidly.features.chat

class DeleteMessageForMeAction(
    private val message: MessageModel,
    private val viewModel: ChatViewModel
) {
    suspend operator fun invoke() {
        // Non-numeric, zero or negative ids, such as "x" or "0", make this a no-op.
        val id = message.localId.toIntOrNull() ?: 0
        if (id > 0) viewModel.repository.deleteLocalMessage(id)
    }
}
