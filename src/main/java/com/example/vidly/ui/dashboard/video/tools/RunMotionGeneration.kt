/*
 * Builds a fixed motion-transfer video request from the shared UI states, sends it through the
 * repository, and writes the outcome back into those states. A successful result with a non-blank
 * file URL stores the URL and sets SUCCESS, then creates a thumbnail and records a history entry.
 * Any other result sets FAILED with the result message.
 */
package com.example.vidly.ui.dashboard.video.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VideoThumbnailGenerator
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository
import kotlin.coroutines.cancellation.CancellationException

/**
 * Every Exception except cancellation is caught here, so callers learn the outcome only through generationState. The
 * Toasts need a thread with a Looper, so call this from the main thread.
 */
suspend fun runMotionGeneration(
    repository: GenerationRepository,
    context: Context,
    historyManager: HistoryManager,
    prompt: MutableState<String>,
    selectedResolution: MutableState<String>,
    subjectImageUri: MutableState<String?>,
    outputVideoPath: MutableState<String?>,
    generationState: MutableState<GenerationState>
) {
    try {
        val request = GenerationRequest(
            type = GenerationType.VIDEO,
            prompt = "Motion Transfer: Apply motion from video to photo subject. ${prompt.value.takeIf { it.isNotBlank() } ?: ""}",
            quality = if(selectedResolution.value == "1080p") GenerationQuality.ULTRA else GenerationQuality.PRO,
            videoType = "motion_control",
            duration = "8",
            aspectRatio = "9:16",
            resolution = selectedResolution.value,
            model = "kling-v3-turbo",
            referenceImage = subjectImageUri.value
        )

        val result = repository.generate(request)
        // A success flag with a null or blank fileUrl still takes the failure branch.
        if (result.success && !result.fileUrl.isNullOrBlank()) {
            outputVideoPath.value = result.fileUrl
            // State is set before the thumbnail and history work, so if either throws, the catch
            // replaces SUCCESS with FAILED while outputVideoPath keeps the URL.
            generationState.value = GenerationState.SUCCESS(result.fileUrl!!)

            val thumb = VideoThumbnailGenerator.createThumbnail(context, result.fileUrl!!)
            historyManager.add(
                HistoryItem(
                    id = System.currentTimeMillis(),
                    title = "Motion Transfer - ${prompt.value.take(25)}",
                    filePath = result.fileUrl!!,
                    thumbnailPath = thumb,
                    type = "VIDEO",
                    style = "Motion Control",
                    duration = "8",
                    createdAt = System.currentTimeMillis()
                )
            )
            Toast.makeText(context, "انتقال حرکت با موفقیت انجام شد 🕺", Toast.LENGTH_SHORT).show()
        } else {
            generationState.value = GenerationState.FAILED(result.message ?: "MOTION_FAILED")
            Toast.makeText(context, result.message ?: "خطا در انتقال حرکت", Toast.LENGTH_LONG).show()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        generationState.value = GenerationState.FAILED(e.message ?: "ERROR")
        Toast.makeText(context, "خطا: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
