/*
 * Reply to the download acknowledgement, carrying a success flag and message text.
 */
package com.example.vidly.core.network.model

data class FileDownloadedAckResponse(
    val success: Boolean,
    val message: String
)
