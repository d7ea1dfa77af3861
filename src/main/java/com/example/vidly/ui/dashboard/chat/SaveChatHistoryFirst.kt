/*
 * Passes a toList() copy of the current messages to the history manager, so later edits to the
 * live list don't change that argument.
 */
package com.example.vidly.ui.dashboard.chat

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.vidly.core.ai.AiHistoryManager
import com.example.vidly.core.ai.AiMessage

internal suspend fun saveChatHistoryFirst(
    historyManager: AiHistoryManager,
    messages: SnapshotStateList<AiMessage>
) {
    historyManager.saveHistory(messages.toList())
}
