/*
 * Builds an ultra-quality image request for a hero still from the scenario text and lens settings,
 * with the first frame as reference, sends it through the repository, and writes the outcome into
 * shared Compose state. A success stores the returned URL in heroFrameGeneratedUri, which the
 * video render prefers as its reference image, and publishes SUCCESS; anything else ends as
 * FAILED.
 */
package com.example.vidly.ui.dashboard.video.tools

import android.content.Context
import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException

import androidx.compose.runtime.MutableState

import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository

private suspend fun cinemaStudioHeroFrame(
    repository: GenerationRepository,
    context: Context,
    scenarioText: MutableState<String>,
    lensFocal: MutableState<String>,
    lensAperture: MutableState<String>,
    lensStyle: MutableState<String>,
    selectedRatio: MutableState<String>,
    firstFrameUri: MutableState<String?>,
    heroFrameGeneratedUri: MutableState<String?>,
    generationState: MutableState<GenerationState>
) {
    try {
        val cinemaPrompt = "Hero Frame for Scene: ${scenarioText.value} | " +
            "Lens ${lensFocal.value} ${lensAperture.value} ${lensStyle.value}"

        val request = GenerationRequest(
            type = GenerationType.IMAGE,
            prompt = cinemaPrompt,
            quality = GenerationQuality.ULTRA,
            aspectRatio = selectedRatio.value,
            referenceImage = firstFrameUri.value
        )

        val result = repository.generate(request)

        // A result reported as successful but with a null or blank URL is still treated as a
        // failure.
        if (result.success && !result.fileUrl.isNullOrBlank()) {
            heroFrameGeneratedUri.value = result.fileUrl
            generationState.value = GenerationState.SUCCESS(result.fileUrl)
            
            Toast.makeText(context, "فریم هیرو ساخته شد 🎬", Toast.LENGTH_SHORT).show()
        } else {
            generationState.value = GenerationState.FAILED(result.message ?: "HERO_FAILED")
        }

    } catch (e: CancellationException) {
        // CancellationException is itself an Exception, so it must be rethrown here before the
        // generic catch below records a cancelled job as FAILED.
        throw e
    } catch (e: Exception) {
        generationState.value = GenerationState.FAILED(e.message ?: "ERROR")
    }
}
