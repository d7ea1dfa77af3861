/*
 * Runs one viral-effect generation and writes the result into the caller's Compose state. It
 * builds a PRO, 9:16, 720p video request from the template and the current reference image, then
 * suspends on repository.generate. On a usable file URL, it sets the output path and a SUCCESS
 * state, makes a thumbnail, records a history entry and clears the selected effect. Any other
 * outcome leaves a FAILED state. No in-progress state is set here, so the caller owns that step.
 * The Toast calls need a thread with a Looper, which makes the calling dispatcher matter.
 */
package com.example.vidly.ui.dashboard.video.tools

import android.content.Context
import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException

import androidx.compose.runtime.MutableState

import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VideoThumbnailGenerator
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository

/**
 * Every outcome is reported through generationState plus a Toast. Failures thrown inside the try,
 * other than cancellation, end in FAILED instead of reaching the caller.
 */
suspend fun ViralEffectGeneration(
    effect: ViralEffectTemplate,
    repository: GenerationRepository,
    context: Context,
    historyManager: HistoryManager,
    inputImageUri: MutableState<String?>,
    outputVideoPath: MutableState<String?>,
    generationState: MutableState<GenerationState>,
    selectedEffect: MutableState<ViralEffectTemplate?>,
) {
    try {
        val response = repository.generate(
            GenerationRequest(
                type = GenerationType.VIDEO,
                prompt = "Viral effect: ${effect.title} - ${effect.description}",
                quality = GenerationQuality.PRO,
                videoType = "viral_effects",
                duration = effect.duration,
                aspectRatio = "9:16",
                resolution = "720p",
                model = effect.model,
                referenceImage = inputImageUri.value,
            )
        )

        // Success needs both the flag and a non-blank URL. A success flag with an empty URL falls
        // through to the failure branch.
        if (response.success && !response.fileUrl.isNullOrBlank()) {
            outputVideoPath.value = response.fileUrl
            // SUCCESS is set before the thumbnail and history steps run. If either of those
            // throws, the catch below overwrites the state with FAILED, while outputVideoPath
            // keeps the URL.
            generationState.value = GenerationState.SUCCESS(response.fileUrl)

            val thumbnailPath = VideoThumbnailGenerator.createThumbnail(
                context,
                response.fileUrl
            )
            // The id and createdAt each read the clock separately. Two entries saved within the
            // same millisecond would share an id.
            historyManager.add(
                HistoryItem(
                    id = System.currentTimeMillis(),
                    title = "Viral Effect - ${effect.title}",
                    filePath = response.fileUrl,
                    thumbnailPath = thumbnailPath,
                    type = "VIDEO",
                    style = "Viral Effect",
                    duration = effect.duration,
                    createdAt = System.currentTimeMillis(),
                )
            )

            // The selection is cleared only on success, so a failed attempt leaves the chosen
            // effect in place.
            selectedEffect.value = null
            Toast.makeText(context, "کلیپ ویرال با موفقیت ساخته شد 🔥", Toast.LENGTH_SHORT).show()
        } else {
            // The state falls back to the code VIRAL_FAILED, while the Toast uses its own separate
            // user-facing fallback text.
            generationState.value = GenerationState.FAILED(response.message ?: "VIRAL_FAILED")
            Toast.makeText(
                context,
                response.message ?: "خطا در ساخت کلیپ",
                Toast.LENGTH_LONG
            ).show()
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops normally instead of being shown as a
        // failure. This catch must come before the general Exception catch, because
        // CancellationException is itself an Exception.
        throw e
    } catch (e: Exception) {
        // A null message becomes ERROR in the state. The Toast template, however, would show the
        // literal text null.
        generationState.value = GenerationState.FAILED(e.message ?: "ERROR")
        Toast.makeText(context, "خطا: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
