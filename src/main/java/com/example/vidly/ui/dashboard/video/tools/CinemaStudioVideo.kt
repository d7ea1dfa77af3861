/*
 * Builds an ultra-quality eight-second 1080p video request from the scenario, camera motion and
 * lens settings, and runs it through the repository. On success it publishes the video URL, makes
 * a thumbnail, records a history entry and then shows a toast. Unsuccessful results and exceptions
 * set GenerationState.FAILED, while cancellation is rethrown so the coroutine can stop.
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
 * Renders the final cinematic video shot, starting from the generated hero frame
 * when there is one and from the first frame otherwise.
 */
private suspend fun cinemaStudioVideo(
    repository: GenerationRepository,
    context: Context,
    historyManager: HistoryManager,
    scenarioText: MutableState<String>,
    cameraMotion: MutableState<String>,
    lensFocal: MutableState<String>,
    lensStyle: MutableState<String>,
    selectedRatio: MutableState<String>,
    heroFrameGeneratedUri: MutableState<String?>,
    firstFrameUri: MutableState<String?>,
    outputVideoPath: MutableState<String?>,
    generationState: MutableState<GenerationState>
) {
    try {
        // Unlike the hero-frame prompt, this prompt leaves out the aperture, and empty fields
        // still leave their separators and spaces in the text.
        val filmPrompt = "Cinema Shot: ${scenarioText.value} with Motion ${cameraMotion.value} | " +
            "${lensFocal.value} ${lensStyle.value}"

        val request = GenerationRequest(
            type = GenerationType.VIDEO,
            prompt = filmPrompt,
            quality = GenerationQuality.ULTRA,
            aspectRatio = selectedRatio.value,
            referenceImage = (heroFrameGeneratedUri.value ?: firstFrameUri.value),
            videoType = "cinema_studio",
            duration = "8",
            resolution = "1080p",
            model = "kling-v3-turbo"
        )

        val result = repository.generate(request)

        if (result.success && !result.fileUrl.isNullOrBlank()) {

            // Output and SUCCESS are set before the thumbnail and history steps, so if either of
            // those throws, the catch below replaces SUCCESS with FAILED while outputVideoPath
            // keeps the URL.
            outputVideoPath.value = result.fileUrl
            generationState.value = GenerationState.SUCCESS(result.fileUrl)

            val thumbnail = VideoThumbnailGenerator.createThumbnail(context, result.fileUrl)

            historyManager.add(
                HistoryItem(
                    id = System.currentTimeMillis(),
                    title = "Cinema Shot - ${scenarioText.value.take(30)}",
                    filePath = result.fileUrl,
                    thumbnailPath = thumbnail,
                    type = "VIDEO",
                    style = "Cinema Studio",
                    duration = "8",
                    createdAt = System.currentTimeMillis()
                )
            )

            Toast.makeText(context, "ویدیوی سینمایی رندر شد 🎬", Toast.LENGTH_SHORT).show()

        } else {
            generationState.value = GenerationState.FAILED(result.message ?: "CINEMA_FAILED")
        }

    } catch (e: CancellationException) {
        // Rethrown so that cancellation does not reach the generic Exception branch below.
        throw e
    } catch (e: Exception) {
        generationState.value = GenerationState.FAILED(e.message ?: "ERROR")
    }
}
