package com.example.vidly.core.generation

import android.util.Log

/**
 * Video Audio Prompt Optimizer
 * Analyzes video prompts, detects audio needs (sound effects vs. dialogue), 
 * respects muted/silent flags, and appends multi-language optimized directives.
 */
class VideoAudioPromptOptimizer {
    companion object {
        private const val TAG = "VideoAudioOptimizer"
    }

    /**
     * Optimizes video prompts with dialogue (lip-sync) or background audio instructions.
     */
    fun optimize(
        rawPrompt: String,
        isMuted: Boolean = false,
        hasDialogue: Boolean = false,
        language: String? = "fa"
    ): String {
        // A blank prompt is returned trimmed, with no audio hint.
        val prompt = rawPrompt.trim()
        if (prompt.isBlank()) return prompt

        // Keyword checks are substring matches on lowercase text, so "mute" also matches "muted";
        // "mute" must start a word, so "commute" does not match.
        val normalized = prompt.lowercase()

        // 1. Detect if audio prompt appending should be skipped (muted requested)
        val isSilentRequest = isMuted || normalized.contains("بی صدا") || 
                              normalized.contains("بی‌صدا") || 
                              normalized.contains("بدون صدا") || 
                              normalized.contains("silent") || 
                              normalized.contains("no audio") || 
                              Regex("\\bmute").containsMatchIn(normalized)

        // The silent check runs first, so a silent request wins over hasDialogue and dialogue
        // keywords.
        if (isSilentRequest) {
            // Logging errors are swallowed so they never change the returned prompt.
            try {
                Log.i(TAG, "Video prompt set to muted/silent successfully.")
            } catch (t: Throwable) {}
            return "$prompt [Audio: Muted, silent video, no sound]"
        }

        // 2. Detect Dialogue / Character Speaking scenes
        val isDialogueScene = hasDialogue || 
                              normalized.contains("حرف بزند") || 
                              normalized.contains("صحبت کند") || 
                              normalized.contains("می‌گوید") || 
                              normalized.contains("می گوید") || 
                              normalized.contains("گفتار") || 
                              normalized.contains("دیالوگ") || 
                              normalized.contains("سخنرانی") || 
                              normalized.contains("speech") || 
                              normalized.contains("dialogue") || 
                              normalized.contains("speaking")

        // 3. Respect user language
        val isEnglish = language?.contains("en", ignoreCase = true) == true
        val langName = if (isEnglish) "English" else "Persian"

        val hint = if (isDialogueScene) {
            "[Audio: Spoken $langName dialogue, synchronized lip movement, clear voice]"
        } else {
            "[Audio: Realistic ambient sound design and background atmosphere]"
        }

        try {
            Log.i(TAG, "Video audio prompt optimized successfully. Mode: ${if (isDialogueScene) "Dialogue/LipSync" else "Ambient"}")
        } catch (t: Throwable) {}

        // For example, "a cat walking" becomes "a cat walking [Audio: Realistic ambient sound
        // design and background atmosphere]".
        return "$prompt $hint"
    }
}
