/*
 * Saves the messages by handing saveHistory a list copied with toList(), kept separate from the
 * observable SnapshotStateList that is still changing.
 */
package com.example.vidly.ui.dashboard.chat

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.vidly.core.ai.AiHistoryManager
import com.example.vidly.core.ai.AiMessage

// History Persistence Logic
private suspend fun saveChatHistorySecond(
    historyManager: AiHistoryManager,
    messages: SnapshotStateList<AiMessage>
) {
    historyManager.saveHistory(messages.toList())
}
