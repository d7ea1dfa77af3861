/*
 * Declares the contract for video provider engines: turn a GenerationRequest into a
 * GenerationResult inside a coroutine.
 */
package com.example.vidly.core.generation

import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.model.GenerationResult
import java.io.IOException

interface VideoEngine {
    @Throws(IOException::class)
    suspend fun createVideo(
        request: GenerationRequest
    ): GenerationResult
}
