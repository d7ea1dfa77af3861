/*
 * Runs one background-removal request through the generation repository and reports the outcome
 * through a Compose state holder. The current input image URI is sent as an IMAGE_EDIT request at
 * PRO quality with a 1:1 ratio. A successful result is recorded in history first, then published
 * as SUCCESS and confirmed with a toast. Any failure ends as a FAILED state carrying a message,
 * whether the request throws or the result reports it.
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

suspend fun generateBackgroundRemoval(
    repository: GenerationRepository,
    historyManager: HistoryManager,
    context: Context,
    inputImageUri: MutableState<String?>,
    generationState: MutableState<GenerationState>
) {
    // Cancellation is rethrown so the calling coroutine still stops. Any other exception becomes
    // FAILED, and the function returns before history is touched.
    val result = try {
        repository.generate(
            GenerationRequest(
                type = GenerationType.IMAGE_EDIT,
                prompt = "Transparent background subject isolation PNG",
                quality = GenerationQuality.PRO,
                style = "Transparent PNG",
                aspectRatio = "1:1",
                inputFile = inputImageUri.value
            )
        )
    } catch (e: CancellationException) { throw e } catch (e: Exception) { generationState.value = GenerationState.FAILED(e.message ?: "ERROR"); return }

    try {
        // Success needs both the flag and a non-blank file URL, so a success flag with an empty
        // URL takes the failure branch.
        if (result.success && !result.fileUrl.isNullOrBlank()) {
            // History is written before the state becomes SUCCESS, so an add that throws leaves
            // the state FAILED rather than SUCCESS.
            historyManager.add(
                HistoryItem(
                    System.currentTimeMillis(),
                    "Transparent PNG Subject Isolation",
                    result.fileUrl,
                    null,
                    "IMAGE",
                    "Transparent PNG",
                    "",
                    System.currentTimeMillis()
                )
            )
            generationState.value = GenerationState.SUCCESS(result.fileUrl)
            Toast.makeText(context, "پس‌زمینه با موفقیت حذف شد ✂️", Toast.LENGTH_SHORT).show()
        } else {
            // Uses the fixed code BG_REMOVE_FAILED when the result carries no message.
            generationState.value = GenerationState.FAILED(result.message ?: "BG_REMOVE_FAILED")
        }
    } catch (e: Exception) {
        // This also catches errors thrown after the state was set, such as from the toast, and
        // turns an already published SUCCESS into FAILED.
        generationState.value = GenerationState.FAILED(e.message ?: "ERROR")
    }
}
