/*
 * Runs one image generation by reading the form values from Compose state holders, building a
 * GenerationRequest and awaiting the repository. On success it records a history entry before
 * publishing SUCCESS with the file URL; any other outcome publishes FAILED. Each branch also shows
 * a short Toast, so it needs a context and thread where Toasts can be shown.
 */
package com.example.vidly.ui.dashboard.image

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

@Suppress("FunctionName")
suspend fun generateImage(
    repository: GenerationRepository,
    historyManager: HistoryManager,
    context: Context,

    prompt: MutableState<String>,
    selectedImageQuality: MutableState<String>,
    selectedAspectRatio: MutableState<String>,
    selectedStyle: MutableState<String>,
    selectedImageType: MutableState<String>,
    selectedImage: MutableState<String?>,

    generationState: MutableState<GenerationState>
) {
    // Any exception other than cancellation from building the request, generating, or writing history ends in FAILED,
    // using IMAGE_ERROR when it has no message.
    try {
        val type = GenerationType.IMAGE
        // "HD" maps to ECONOMY, "4K" maps to ULTRA, and any other label falls through to PRO.
        val quality = when {
            selectedImageQuality.value == "HD" -> GenerationQuality.ECONOMY
            selectedImageQuality.value == "4K" -> GenerationQuality.ULTRA
            else -> GenerationQuality.PRO
        }

        val request = GenerationRequest(
            type = type,
            prompt = prompt.value,
            quality = quality,
            style = selectedStyle.value,
            aspectRatio = selectedAspectRatio.value,
            model = selectedImageType.value,
            referenceImage = selectedImage.value
        )

        val result = repository.generate(request)

        // A success flag alone is not enough: a null or blank fileUrl also takes the failure
        // branch, which reports the repository message or IMAGE_FAILED.
        if (result.success && !result.fileUrl.isNullOrBlank()) {
            // The id and createdAt each read the clock separately, so two saves in the same
            // millisecond would get the same id.
            val item = HistoryItem(
                id = System.currentTimeMillis(),
                title = prompt.value,
                filePath = result.fileUrl,
                thumbnailPath = null,
                type = "IMAGE",
                style = selectedStyle.value,
                duration = "",
                createdAt = System.currentTimeMillis()
            )
            // History is written before the state changes to SUCCESS, so an exception from add
            // goes to the catch and the result is reported as FAILED.
            historyManager.add(item)

            generationState.value = GenerationState.SUCCESS(result.fileUrl)
            Toast.makeText(context, "تصویر ساخته شد 🖼️", Toast.LENGTH_SHORT).show()
        } else {
            generationState.value = GenerationState.FAILED(result.message ?: "IMAGE_FAILED")
            Toast.makeText(context, result.message ?: "خطا در تولید تصویر", Toast.LENGTH_SHORT).show()
        }

    } catch (e: CancellationException) {
        // Letting cancellation propagate lets the parent coroutine scope finish cancelling
        // normally.
        throw e
    } catch (e: Exception) {
        generationState.value = GenerationState.FAILED(e.message ?: "IMAGE_ERROR")
        Toast.makeText(context, "خطا: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
