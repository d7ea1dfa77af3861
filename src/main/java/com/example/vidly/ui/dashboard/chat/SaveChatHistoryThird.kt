/*
 * Hands the history manager a plain list copied from the snapshot message list at the moment of
 * the call.
 */
package com.example.vidly.ui.dashboard.chat

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.vidly.core.ai.AiHistoryManager
import com.example.vidly.core.ai.AiMessage

private suspend fun saveChatHistoryThird(
    historyManager: AiHistoryManager,
    messages: SnapshotStateList<AiMessage>
) {
    historyManager.saveHistory(messages.toList())
}
