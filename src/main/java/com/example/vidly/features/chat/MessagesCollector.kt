/*
 * Flow collector that pushes each emitted message list into the view model's message state.
 */
package com.example.vidly.features.chat

import kotlinx.coroutines.flow.FlowCollector

class MessagesCollector(private val viewModel: ChatViewModel) :
    FlowCollector<List<MessageModel>> {
    override suspend fun emit(value: List<MessageModel>) {
        // Each emission overwrites the previous list whole; nothing is merged.
        viewModel._messages.value = value
    }
}
