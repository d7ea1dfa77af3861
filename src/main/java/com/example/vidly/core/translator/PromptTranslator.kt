package com.example.vidly.core.translator

import com.example.vidly.core.ai.AiProvider

/**
 * Processes user prompts before passing them to the AI model.
 */
class PromptTranslator(private val aiProvider: AiProvider) {
    
    /**
     * Passes the prompt to the backend/model exactly as the user typed it.
     */
    suspend fun translate(prompt: String): String {
        // Only the prompt's length is logged, so its text never reaches the log.
        println("PromptTranslator: Passing prompt directly to backend [Length: ${prompt.length}]")
        return prompt
    }
}
