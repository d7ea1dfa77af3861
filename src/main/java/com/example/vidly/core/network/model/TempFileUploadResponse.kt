/*
 * Holds a temporary upload result: transfer id, file name, size, expiry time and an optional
 * download URL.
 */
package com.example.vidly.core.network.model

data class TempFileUploadResponse(
    val success: Boolean,
    val transferId: String,
    val fileName: String,
    val fileSize: Long,
    val expiresAt: Long,
    val downloadUrl: String? = null
)
