/*
 * Starts downloading an incoming file transfer unless auto-download is off, the sender is the
 * current user, or the transfer id is missing or blank.
 */
package com.example.vidly.features.chat

import com.example.vidly.core.security.VidlySecurePreferences

internal fun ChatViewModel.autoDownloadIncomingFile(
    senderId: String,
    transferId: String?,
    fileName: String?,
    fileSize: Long?
) {
    val securePrefs = appContext?.let { VidlySecurePreferences(it) }
    // Without an app context there are no preferences to read, so auto-download counts as enabled.
    val autoDownloadEnabled = securePrefs?.isAutoDownloadEnabled() ?: true
    if (!autoDownloadEnabled || senderId == currentUserId || transferId.isNullOrBlank()) return
    // A missing name becomes "file" and a missing size 0.
    downloadFileByTransferId(
        transferId,
        fileName ?: "file",
        fileSize ?: 0L
    )
}
