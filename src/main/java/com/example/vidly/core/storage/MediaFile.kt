/*
 * Describes one saved media file; status defaults to COMPLETED.
 */
package com.example.vidly.core.storage

data class MediaFile(
    val id: String,
    val localPath: String,
    val type: String,
    val createdAt: Long,
    val status: String = "COMPLETED"
)
