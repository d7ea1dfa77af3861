/*
 * Runs one image-to-video generation through the repository and reports the outcome through the
 * passed-in Compose states, the history manager and a toast. It reads the prompt, model, duration,
 * resolution, ratio and input image from their states and builds one GenerationRequest from them.
 * A successful result with a non-blank file URL stores the path, sets SUCCESS, creates a thumbnail
 * and adds a history entry. A failed result or a thrown exception sets FAILED and shows a long
 * toast. It sets no in-progress state itself, and as a suspend function it must run inside a
 * coroutine.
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

internal suspend fun generateVideo(
    repository: GenerationRepository,
    context: Context,
    historyManager: HistoryManager,
    prompt: MutableState<String>,
    selectedModel: MutableState<VidlyVideoModelOption>,
    selectedDuration: MutableState<String>,
    selectedResolution: MutableState<String>,
    selectedRatio: MutableState<String>,
    inputImageUri: MutableState<String?>,
    selectedFaceUri: MutableState<String?>,
    outputVideoPath: MutableState<String?>,
    generationState: MutableState<GenerationState>
) {
    // Everything after this point, including thumbnail creation and the history write, is covered,
    // so an exception thrown after SUCCESS is set replaces it with FAILED.
    try {
        // quality is always PRO and videoType is always image_to_video, whatever the user picks. A
        // prompt that is empty or only whitespace is replaced with the fixed English motion
        // prompt.
        val result =
            repository.generate(
                GenerationRequest(
                    type = GenerationType.VIDEO,
                    prompt =
                        prompt.value.ifBlank {
                            "Animate photo motion gracefully"
                        },
                    quality =
                        GenerationQuality.PRO,
                    videoType =
                        "image_to_video",
                    duration =
                        selectedDuration.value,
                    aspectRatio =
                        selectedRatio.value,
                    resolution =
                        selectedResolution.value,
                    model =
                        selectedModel.value.id,
                    referenceImage =
                        inputImageUri.value
                    // GenerationRequest has no field for the face reference (selectedFaceUri).
                )
            )

        // A success flag with a null or blank URL still goes to the failure branch.
        if (result.success && !result.fileUrl.isNullOrBlank()) {
            outputVideoPath.value =
                result.fileUrl

            // The same URL is written to outputVideoPath and carried by the SUCCESS state.
            generationState.value =
                GenerationState.SUCCESS(
                    result.fileUrl
                )

            val thumbnail =
                VideoThumbnailGenerator.createThumbnail(
                    context = context,
                    videoPath = result.fileUrl
                )

            // id and createdAt each read the clock separately, so they can differ by a
            // millisecond. The title falls back to a default when the prompt is blank and keeps
            // only the first 30 characters. A duration of "5" is stored as "5s".
            historyManager.add(
                HistoryItem(
                    id = System
                        .currentTimeMillis(),

                    title = prompt.value
                        .ifBlank {
                            "عکس به ویدیو"
                        }
                        .take(30),

                    filePath =
                        result.fileUrl,

                    thumbnailPath =
                        thumbnail,

                    type = "VIDEO",

                    style = "Image to Video",

                    modelUsed =
                        selectedModel.value.title,

                    duration =
                        "${selectedDuration.value}s",

                    createdAt =
                        System
                            .currentTimeMillis()
                )
            )

            Toast.makeText(
                context,
                "ویدیو با موفقیت تولید شد 🎬",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // The state falls back to the code VIDEO_FAILED, while the toast below uses a
            // localized fallback, so the two messages can differ.
            generationState.value =
                GenerationState.FAILED(
                    result.message
                        ?: "VIDEO_FAILED"
                )

            Toast.makeText(
                context,
                result.message
                    ?: "خطا در تولید ویدیو",
                Toast.LENGTH_LONG
            ).show()
        }
    } catch (e: Exception) {
        // A null exception message gives ERROR in the state, but the toast template still prints
        // the word null.
        generationState.value =
            GenerationState.FAILED(
                e.message
                    ?: "ERROR"
            )

        Toast.makeText(
            context,
            "خطا: ${e.message}",
            Toast.LENGTH_LONG
        ).show()
    }
}
