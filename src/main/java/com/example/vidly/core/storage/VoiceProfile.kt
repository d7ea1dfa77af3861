package com.example.vidly.core.storage

/**
 * The createdAt default is taken when the object is built, not when it is saved.
 */
data class VoiceProfile(
    val id: String,
    val title: String,
    val localFilePath: String,
    val durationSec: Int = 15,
    val createdAt: Long = System.currentTimeMillis(),
    val isSelected: Boolean = false
)
