/*
 * Reshapes a raw text prompt for music generation. If the mode is music, song or dubbing, or the
 * text looks like verse (a line break or one of three keywords), it prepends language and style
 * tags. It then splits the text into Verse and Chorus sections, unless the text already carries
 * such tags. Any other text passes through trimmed and unchanged.
 */
package com.example.vidly.core.generation

import android.util.Log

class MusicPromptOptimizer {
    companion object {
        private const val TAG = "MusicPromptOptimizer"
    }

    fun optimize(
        rawPrompt: String,
        mode: String? = "tts",
        selectedVoice: String? = null,
        language: String? = "fa"
    ): String {
        val cleaned = rawPrompt.trim()
        // cleaned is already trimmed, so whitespace-only input returns an empty string with no
        // tags added.
        if (cleaned.isBlank()) return cleaned

        // Modes are compared exactly and case-sensitively; the default "tts", null or any other
        // value reaches the tagged path only through hasPoetryStructure.
        val isMusicMode = mode == "music" || mode == "song" || mode == "dubbing"
        val hasPoetryStructure = cleaned.contains("\n") || 
                cleaned.contains("\u0634\u0639\u0631") || 
                cleaned.contains("\u062a\u0631\u0627\u0646\u0647") || 
                cleaned.contains("\u0622\u0647\u0646\u06af")

        val sb = StringBuilder()

        // Any language containing "en" in any case selects English; null and every other value,
        // including the default "fa", select Persian.
        val langName = if (language?.contains("en", ignoreCase = true) == true) "English" else "Persian"
        
        // The first keyword found wins, and a null voice falls through to Clear Male Vocal.
        val vocalStyle = when {
            selectedVoice?.contains("\u0645\u0631\u06cc\u0645", ignoreCase = true) == true -> "Female Vocal"
            selectedVoice?.contains("\u0631\u0636\u0627", ignoreCase = true) == true -> "Energetic Male Vocal"
            else -> "Clear Male Vocal"
        }

        if (isMusicMode || hasPoetryStructure) {
            sb.append("[Language: $langName]\n")
            sb.append("[Style: Melodic, Clear Pronunciation, $vocalStyle]\n\n")

            val alreadyHasTags = cleaned.contains("[Verse") || 
                    cleaned.contains("[Chorus")

            if (alreadyHasTags) {
                sb.append(cleaned)
            } else {
                val lines = cleaned.lines().filter { it.isNotBlank() }
                // With 5 non-blank lines, mid = 2, so Verse 1 gets two lines and Chorus gets
                // three; any odd extra line lands in the chorus. Below 4 lines, the whole cleaned
                // text, blank lines included, goes under one [Verse] tag.
                if (lines.size >= 4) {
                    // First half becomes the verse, the rest the chorus
                    val mid = lines.size / 2
                    sb.append("[Verse 1]\n")
                    lines.take(mid).forEach { sb.append(it).append("\n") }
                    sb.append("\n[Chorus]\n")
                    lines.drop(mid).forEach { sb.append(it).append("\n") }
                } else {
                    sb.append("[Verse]\n")
                    sb.append(cleaned)
                }
            }
        } else {
            sb.append(cleaned)
        }

        // The final trim removes the newline appended after the last chorus line.
        val optimizedResult = sb.toString().trim()
        // Any Throwable from logging is swallowed, so logging can never make optimize fail.
        try {
            Log.i(TAG, "Optimized music prompt successfully. Original length=${cleaned.length}, Optimized length=${optimizedResult.length}")
        } catch (_: Throwable) {}
        return optimizedResult
    }
}
