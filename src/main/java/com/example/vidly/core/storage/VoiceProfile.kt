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
) {
    // What the voice archive shows of a recording (VoiceArchiveSection): its title, its length,
    // its file and the file it plays.
    fun getDisplayTitle(): String = title
    val model: String get() = "$durationSec ثانیه"
    val text: String get() = java.io.File(localFilePath).name
    val firstAudioUrl: String get() = localFilePath
}
