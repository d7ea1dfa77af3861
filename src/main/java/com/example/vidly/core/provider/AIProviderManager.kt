/*
 * Turns a provider-level AIRequest into a GenerationRequest, runs it through a
 * GenerationRepository and wraps the outcome in an AIResponse with a COMPLETED or FAILED state.
 * executeRequest is the only entry point. It maps the media type and quality, suspends on the
 * repository call, and then builds the response from the result's success flag and file URL.
 */
package com.example.vidly.core.provider

import android.content.Context
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository

/**
 * Routes AIRequests through GenerationRepository backed by VidlyAiProvider.
 */
class AIProviderManager(context: Context) {
    // Bridges AIRequest to VidlyAiProvider via GenerationRepository
    private val generationRepository = GenerationRepository(context, VidlyAiProvider())

    suspend fun executeRequest(request: AIRequest): AIResponse {
        // TEXT runs as IMAGE generation, and AUDIO runs as MUSIC. The when
        // is exhaustive, so a new MediaType will not compile until it is mapped here.
        val type = when (request.mediaType) {
            MediaType.IMAGE -> GenerationType.IMAGE
            MediaType.VIDEO -> GenerationType.VIDEO
            MediaType.AUDIO -> GenerationType.MUSIC
            MediaType.TEXT -> GenerationType.IMAGE
        }

        // Quality is matched without regard to case, so "2k" becomes PRO, "Ultra" becomes ULTRA,
        // and any other text such as "HD" falls back to FAST. Only the first reference file is
        // passed on, or null when the list is empty. durationSeconds goes as its decimal string,
        // so 8 becomes "8".
        val generationRequest = GenerationRequest(
            type = type,
            prompt = request.prompt,
            quality = when(request.quality.uppercase()) {
                "PRO", "2K" -> com.example.vidly.core.generation.GenerationQuality.PRO
                "ULTRA", "4K" -> com.example.vidly.core.generation.GenerationQuality.ULTRA
                else -> com.example.vidly.core.generation.GenerationQuality.FAST
            },
            aspectRatio = request.aspectRatio,
            duration = request.durationSeconds.toString(),
            referenceImage = request.referenceFiles.firstOrNull()
        )

        val result = generationRepository.generate(generationRequest)
        
        // A success flag is not enough on its own: a result that reports success but has a null or
        // blank fileUrl still produces a failure response.
        return if (result.success && !result.fileUrl.isNullOrBlank()) {
            AIResponse(
                success = true,
                result.fileUrl,
                status = com.example.vidly.core.generation.GenerationState.COMPLETED(result.fileUrl)
            )
        } else {
            // When the result has no message, "GENERATION_FAILED" is used both as errorMessage and
            // inside the FAILED state, so callers always get a non-null error text.
            AIResponse(
                success = false,
                errorMessage = result.message ?: "GENERATION_FAILED",
                status = com.example.vidly.core.generation.GenerationState.FAILED(result.message ?: "GENERATION_FAILED")
            )
        }
    }
}
