/*
 * Builds a text-to-video generation request from the screen's current state holders and sends it
 * to the repository. If the result succeeds with a non-blank file URL, it stores the URL in the
 * output path and success state, makes a thumbnail, adds a history entry and shows a short toast.
 * A failed result or any thrown exception sets a FAILED state with the message, or a fallback code
 * if there is none, and shows a longer toast. Cancellation is rethrown so that it does not count
 * as a failure.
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

suspend fun generateTextToVideo(
    repository: GenerationRepository,
    context: Context,
    historyManager: HistoryManager,
    prompt: MutableState<String>,
    selectedModel: MutableState<VidlyTextVideoModelOption>,
    selectedDuration: MutableState<String>,
    selectedResolution: MutableState<String>,
    selectedRatio: MutableState<String>,
    selectedFaceUri: MutableState<String?>,
    outputVideoPath: MutableState<String?>,
    generationState: MutableState<GenerationState>
) {

    try {

        // Quality and videoType are fixed for this tool. The model is sent by its id, while the
        // history entry below stores the same option's title.
        val result = repository.generate(
            GenerationRequest(
                type = GenerationType.VIDEO,
                prompt = readPrompt(prompt),
                quality = GenerationQuality.PRO,
                videoType = "text_to_video",
                model = readSelectedModel(selectedModel).id,
                duration = readSelectedDuration(selectedDuration),
                resolution = readSelectedResolution(selectedResolution),
                aspectRatio = readSelectedRatio(selectedRatio),
                referenceImage = readSelectedFaceUri(selectedFaceUri)
            )
        )

        // Both checks must pass. A result that reports success but has a null or blank fileUrl
        // takes the failure branch, and its state becomes "VIDEO_FAILED" if the result has no
        // message.
        if (result.success && !result.fileUrl.isNullOrBlank()) {

            // Both states are written before the thumbnail and history steps. If either of those
            // steps throws, the catch below overwrites the SUCCESS state with FAILED.
            writeOutputVideoPath(outputVideoPath, result.fileUrl)
            writeGenerationState(generationState, GenerationState.SUCCESS(result.fileUrl))

            val thumbnail = VideoThumbnailGenerator.createThumbnail(
                context = context,
                videoPath = result.fileUrl
            )

            // The prompt and selections are read again here, not reused from the request, so edits
            // made during generation reach the entry. A 45-character prompt gives a 30-character
            // title, and a duration of "5" is stored as "5s". id and createdAt each call
            // currentTimeMillis separately, so they can differ.
            historyManager.add(
                HistoryItem(
                    id = System.currentTimeMillis(),
                    title = readPrompt(prompt).take(30),
                    filePath = result.fileUrl,
                    thumbnailPath = thumbnail,
                    type = "VIDEO",
                    style = "Text to Video",
                    modelUsed = readSelectedModel(selectedModel).title,
                    duration = readSelectedDuration(selectedDuration) + "s",
                    createdAt = System.currentTimeMillis()
                )
            )

            Toast.makeText(
                context,
                "ویدیو با موفقیت ساخته شد 🎬",
                Toast.LENGTH_SHORT
            ).show()

        } else {

            // With a null message, the state gets the "VIDEO_FAILED" code while the toast shows a
            // separate fallback text.
            writeGenerationState(
                generationState,
                GenerationState.FAILED(result.message ?: "VIDEO_FAILED")
            )

            Toast.makeText(
                context,
                result.message ?: "خطا در تولید ویدیو",
                Toast.LENGTH_LONG
            ).show()

        }

    } catch (error: CancellationException) {
        // CancellationException is an Exception, so without this rethrow the catch below would
        // swallow coroutine cancellation and record it as FAILED.
        throw error
    } catch (error: Exception) {

        // A null exception message gives the state "ERROR", but the toast text is built from the
        // message directly and shows "null".
        writeGenerationState(
            generationState,
            GenerationState.FAILED(error.message ?: "ERROR")
        )

        Toast.makeText(
            context,
            "خطا: ${error.message}",
            Toast.LENGTH_LONG
        ).show()
    }

}

// The screen's state holders, read and written where the request is built and the result lands.
private fun readPrompt(prompt: MutableState<String>) = prompt.value
private fun readSelectedModel(model: MutableState<VidlyTextVideoModelOption>) = model.value
private fun readSelectedDuration(duration: MutableState<String>) = duration.value
private fun readSelectedResolution(resolution: MutableState<String>) = resolution.value
private fun readSelectedRatio(ratio: MutableState<String>) = ratio.value
private fun readSelectedFaceUri(faceUri: MutableState<String?>) = faceUri.value
private fun writeOutputVideoPath(path: MutableState<String?>, value: String?) { path.value = value }
private fun writeGenerationState(state: MutableState<GenerationState>, value: GenerationState) { state.value = value }
