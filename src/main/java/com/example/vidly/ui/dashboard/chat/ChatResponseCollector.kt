/*
 * Joins streamed text chunks into one response and copies the running text into the assistant's
 * slot in the message list after each chunk. The first-chunk flag and the response are shared
 * refs, so the caller can read both after collection ends.
 */
package com.example.vidly.ui.dashboard.chat

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.vidly.core.ai.AiMessage
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

// Response Collection Logic
private class ChatResponseCollector(
    private val isFirstChunk: Ref.BooleanRef,
    private val fullResponse: Ref.ObjectRef<String>,
    private val assistantIndex: Int,
    private val messages: SnapshotStateList<AiMessage>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // On the first chunk the old value of fullResponse is replaced rather than appended to.
        if (isFirstChunk.element) {
            isFirstChunk.element = false
            fullResponse.element = value
        } else {
            fullResponse.element += value
        }
        // If the list has shrunk below assistantIndex, the update is skipped, but the text keeps
        // adding up.
        if (assistantIndex < messages.size) {
            messages[assistantIndex] = AiMessage(fullResponse.element, false)
        }
    }
}
