package com.example.vidly.core.provider

import com.example.vidly.core.generation.GenerationState

/**
 * Response model for AI generation requests.
 *
 * @property success Whether the generation was successful.
 * @property fileUrl The location of the generated content.
 * @property mimeType The MIME type of the generated file.
 * @property creditsUsed The number of credits used for this generation.
 * @property errorMessage Error message if the generation failed.
 * @property status Current status of the generation operation.
 */
data class AIResponse(
    val success: Boolean,
    val fileUrl: String? = null,
    val mimeType: String? = null,
    val creditsUsed: Int = 4,
    val errorMessage: String? = null,
    val status: GenerationState = GenerationState.IDLE
)
