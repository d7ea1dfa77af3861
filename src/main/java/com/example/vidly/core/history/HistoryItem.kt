package com.example.vidly.core.history

/**
 * Constructor calls that omit the last three fields get these defaults.
 */
data class HistoryItem(
    val id: Long,
    val title: String,
    val filePath: String?,
    val thumbnailPath: String?,
    val type: String,
    val style: String,
    val duration: String,
    val createdAt: Long,
    val galleryUri: String? = null,
    val modelUsed: String = "Vidly AI",
    val cost: Int = 4,
    /** Set while a generation started with the entry runs, and once it is done; null otherwise. */
    val status: Status? = null
) {
    enum class Status { PROCESSING, COMPLETED, FAILED }
}
