package com.example.vidly.core.history

/**
 * One finished generation as the history keeps it: what it was made from (ref), the prompt, the
 * saved file and its type.
 */
data class GenerationRecord(
    val ref: String?,
    val prompt: String,
    val filePath: String,
    val type: String,
    val createdAt: Long = System.currentTimeMillis()
) {
    companion object {
        fun fromVideoResult(ref: String?, enhancedPrompt: String, videoUrl: String) =
            GenerationRecord(ref, enhancedPrompt, videoUrl, "VIDEO")
    }
}
