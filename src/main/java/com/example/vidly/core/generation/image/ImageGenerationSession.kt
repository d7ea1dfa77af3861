/*
 * Pairs an ImageRequest with its generation state; a new session starts IDLE and records its
 * creation time.
 */
package com.example.vidly.core.generation.image

import com.example.vidly.core.generation.GenerationState

data class ImageGenerationSession(
    val sessionId: String,
    val request: ImageRequest,
    val state: GenerationState = GenerationState.IDLE,
    val createdAt: Long = System.currentTimeMillis()
)
