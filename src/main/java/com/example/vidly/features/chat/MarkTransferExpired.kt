/*
 * Logs a warning for an expired transfer and sets its message's status to "failed".
 */
package com.example.vidly.features.chat

import android.util.Log

internal suspend fun ChatViewModel.markTransferExpired(transferId: String, messageId: String) {
    Log.w(TAG, "File expired for transfer $transferId, message $messageId")
    repository.updateMessageStatus(messageId, "failed")
}
