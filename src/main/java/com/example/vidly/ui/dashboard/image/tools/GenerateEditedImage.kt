/*
 * Builds an image-edit request from the screen's state holders, sends it through the repository
 * and, when a file URL comes back, records a history entry and then publishes SUCCESS. It reads
 * only the prompt, ratio, input image and model, and writes only generationState.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository
import kotlin.coroutines.cancellation.CancellationException

/**
 * The outcome is reported only through generationState, as SUCCESS or FAILED. Exceptions are
 * caught, not thrown to the caller, except cancellation, which is rethrown.
 */
suspend fun generateEditedImage(
    repository: GenerationRepository,
    historyManager: HistoryManager,
    context: Context,
    prompt: MutableState<String>,
    selectedRatio: MutableState<String>,
    inputImageUri: MutableState<String?>,
    generationState: MutableState<GenerationState>,
    selectedModel: MutableState<String>
) {
    try {

        // One specific label value becomes 16:9, and any other selection passes through unchanged,
        // so "1:1" is sent as "1:1".
        val ratio = when (selectedRatio.value) {
            "خودکار" -> "16:9"
            else -> selectedRatio.value
        }

        // Type, quality, duration and style are fixed for editing, and inputFile is passed as is,
        // even when it is null.
        val request = GenerationRequest(
            type = GenerationType.IMAGE_EDIT,
            prompt = prompt.value,
            quality = GenerationQuality.PRO,
            duration = "Edit",
            aspectRatio = ratio,
            style = "تغییر عکس",
            model = selectedModel.value,
            inputFile = inputImageUri.value
        )

        val response = repository.generate(request)

        // A success flag with a null or blank URL still counts as failure and falls to the else
        // branch.
        if (response.success && !response.fileUrl.isNullOrBlank()) {

            historyManager.add(
                HistoryItem(
                    id = System.currentTimeMillis(),
                    title = prompt.value,
                    filePath = response.fileUrl,
                    thumbnailPath = null,
                    type = "IMAGE",
                    style = "",
                    duration = "Edit",
                    createdAt = System.currentTimeMillis()

                )
            )

            // This is set after the history write, so if add throws, the catch reports FAILED even
            // though generation succeeded.
            generationState.value =
                GenerationState.SUCCESS(response.fileUrl)

            Toast.makeText(
                context,
                "تغییر عکس با موفقیت انجام شد ✏️",
                Toast.LENGTH_SHORT
            ).show()

        } else {

            // If the response has no message, the code stored is EDIT_FAILED.
            generationState.value =
                GenerationState.FAILED(
                    response.message ?: "EDIT_FAILED"
                )
        }

    } catch (e: CancellationException) {
        // Without this rethrow, the generic catch below would swallow cancellation and mark the
        // state FAILED.
        throw e
    } catch (e: Exception) {

        generationState.value =
            GenerationState.FAILED(e.message ?: "ERROR")
    }
}
