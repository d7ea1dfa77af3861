/*
 * Runs one layer-separation generation from the caller's current selections. It builds a
 * GenerationRequest and suspends on `repository.generate`. On success it adds a history entry,
 * sets `generationState` to SUCCESS with the file URL and shows a Toast. Otherwise it sets FAILED.
 * Nothing is returned, so `generationState` is the only result the caller can observe.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException
import androidx.compose.runtime.MutableState
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository

suspend fun runPortraitLayerSeparation(
    repository: GenerationRepository,
    historyManager: HistoryManager,
    context: Context,
    selectedLayerCount: MutableState<String>,
    generalPrompt: MutableState<String>,
    selectedResolution: MutableState<String>,
    inputImageUri: MutableState<String?>,
    generationState: MutableState<GenerationState>
) {
    try {
        val layers   = selectedLayerCount.value
        // With layers "3" and a blank prompt, the result is "Separate image into layers (3
        // layers). ". A non-blank prompt is appended after that trailing space.
        val prompt2  = buildString {
            append("Separate image into layers ($layers layers). ")
            if (generalPrompt.value.isNotBlank()) append(generalPrompt.value)
        }
        // ULTRA is chosen only when the resolution exactly equals the "۲K" option label, and every
        // other value, including an empty one, gives PRO. A null input image URI is passed through
        // unchanged.
        val request  = GenerationRequest(
            type        = GenerationType.IMAGE_EDIT,
            prompt      = prompt2,
            quality     = if (selectedResolution.value == "۲K") GenerationQuality.ULTRA else GenerationQuality.PRO,
            aspectRatio = "1:1",
            style       = "Layer Separation",
            inputFile   = inputImageUri.value
        )
        val result = repository.generate(request)
        // Success needs both the flag and a non-blank URL. A successful result with no URL falls
        // into the FAILED branch.
        if (result.success && !result.fileUrl.isNullOrBlank()) {
            // The HistoryItem arguments are positional, and `currentTimeMillis` is called twice,
            // so the two timestamps can differ slightly.
            historyManager.add(
                HistoryItem(
                    System.currentTimeMillis(),
                    "Layer Separation - ${selectedLayerCount.value}",
                    result.fileUrl,
                    null,
                    "IMAGE",
                    "Layer Separation",
                    "",
                    System.currentTimeMillis()
                )
            )
            generationState.value = GenerationState.SUCCESS(result.fileUrl)
            Toast.makeText(context, "لایه‌ها با موفقیت جدا شدند 🥞", Toast.LENGTH_SHORT).show()
        } else {
            // "LAYERS_FAILED" is used when the repository gives no message.
            generationState.value = GenerationState.FAILED(result.message ?: "LAYERS_FAILED")
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops normally instead of being recorded as a
        // FAILED state.
        throw e
    } catch (e: Exception) {
        // Any other exception becomes FAILED with its message, or "ERROR" when the message is
        // null.
        generationState.value = GenerationState.FAILED(e.message ?: "ERROR")
    }
}
