/*
 * Fulfils AIRequests through a GenerationRepository and labels each completed result with a
 * freshly generated job id. submitRequest creates the id first, then maps the media type and
 * quality and builds the GenerationRequest. It suspends on the repository and wraps the result as
 * a COMPLETED or FAILED AIResponse.
 */
package com.example.vidly.core.provider

import android.content.Context
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository

/**
 * AIRepository
 * Uses GenerationRepository internally to fulfil AIRequests, tagging results with a job id.
 */
class AIRepository(context: Context) {

    /**
     * Each AIRepository instance builds its own repository and VidlyAiProvider, so no instance is
     * shared with AIProviderManager or with other AIRepository objects.
     */
    private val generationRepository = GenerationRepository(context, VidlyAiProvider())

    suspend fun submitRequest(request: AIRequest): AIResponse {
        // Each call gets a new random UUID. It appears only in the COMPLETED state text "JobId:
        // …", so failed responses carry no job id.
        val requestId = java.util.UUID.randomUUID().toString()
        
        // TEXT runs as IMAGE generation, and AUDIO runs as MUSIC. The
        // exhaustive when forces any new MediaType to be mapped.
        val mappedType = when (request.mediaType) {
            MediaType.IMAGE -> com.example.vidly.core.generation.GenerationType.IMAGE
            MediaType.VIDEO -> com.example.vidly.core.generation.GenerationType.VIDEO
            MediaType.AUDIO -> com.example.vidly.core.generation.GenerationType.MUSIC
            MediaType.TEXT -> com.example.vidly.core.generation.GenerationType.IMAGE
        }

        // The match is done on the uppercased value, so "pro" or "2K" gives PRO, "4k" gives ULTRA,
        // and anything else, for example "HD", gives FAST.
        val mappedQuality = when(request.quality.uppercase()) {
            "PRO", "2K" -> com.example.vidly.core.generation.GenerationQuality.PRO
            "ULTRA", "4K" -> com.example.vidly.core.generation.GenerationQuality.ULTRA
            else -> com.example.vidly.core.generation.GenerationQuality.FAST
        }

        // Extra reference files beyond the first are dropped. Duration is sent as text, so a
        // durationSeconds of 10 arrives as "10".
        val generationRequest = GenerationRequest(
            type = mappedType,
            prompt = request.prompt,
            quality = mappedQuality,
            aspectRatio = request.aspectRatio,
            duration = request.durationSeconds.toString(),
            referenceImage = request.referenceFiles.firstOrNull()
        )

        val result = generationRepository.generate(generationRequest)
        
        // Success requires both the repository's success flag and a non-blank fileUrl. That URL
        // becomes the second constructor argument and is also stored in the COMPLETED state.
        return if (result.success && !result.fileUrl.isNullOrBlank()) {
            AIResponse(
                success = true,
                result.fileUrl,
                status = com.example.vidly.core.generation.GenerationState.COMPLETED(result.fileUrl, "JobId: $requestId")
            )
        } else {
            // A missing result message falls back to "GENERATION_FAILED" for both errorMessage and
            // the FAILED state.
            AIResponse(
                success = false,
                errorMessage = result.message ?: "GENERATION_FAILED",
                status = com.example.vidly.core.generation.GenerationState.FAILED(result.message ?: "GENERATION_FAILED")
            )
        }
    }
}
