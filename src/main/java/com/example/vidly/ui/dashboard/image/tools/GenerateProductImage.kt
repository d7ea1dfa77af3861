/*
 * Builds a text prompt from the chosen product package and creative direction and sends one
 * image-edit request through the repository. It reports the outcome only by writing
 * generationState. On success it adds a history entry, sets SUCCESS with the returned file URL and
 * shows a short toast. A failed or empty response, or any thrown exception, sets FAILED with a
 * message instead. The caller owns every MutableState passed in and reads the result back from
 * generationState.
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

internal suspend fun generateProductImage(
    repository: GenerationRepository,
    historyManager: HistoryManager,
    context: Context,
    selectedPackage: MutableState<ProductPackage>,
    creativeDirection: MutableState<String>,
    selectedQuality: MutableState<String>,
    productImageUri: MutableState<String?>,
    generationState: MutableState<GenerationState>
) {
    try {
        // For title "Mug", description "White" and a blank direction, the prompt is "Commercial
        // Studio Product Photography: Mug - White. ", ending with a trailing space.
        val finalPrompt = buildString {
            append("Commercial Studio Product Photography: ")
            append(selectedPackage.value.title)
            append(" - ")
            append(selectedPackage.value.description)
            append(". ")
            append(creativeDirection.value.ifBlank { "" })
        }

        // Quality labels map "4K" to ULTRA and "1K" to ECONOMY, and any other label goes to PRO.
        // The product image URI is sent as the reference image and may be null.
        val response = repository.generate(
            GenerationRequest(
                type = GenerationType.IMAGE_EDIT,
                prompt = finalPrompt,
                quality = when (selectedQuality.value) {
                    "4K" -> GenerationQuality.ULTRA
                    "1K" -> GenerationQuality.ECONOMY
                    else -> GenerationQuality.PRO
                },
                aspectRatio = "1:1",
                model = "محصول",
                referenceImage = productImageUri.value,
                style = "Product Studio"
            )
        )

        // The response needs both the success flag and a non-blank file URL, so a success without
        // a URL counts as a failure.
        if (response.success && !response.fileUrl.isNullOrBlank()) {
            // The history entry is added before the state changes, so if adding throws, the catch
            // below sets FAILED rather than SUCCESS.
            historyManager.add(
                HistoryItem(
                    id = System.currentTimeMillis(),
                    title = "Product Studio - ${selectedPackage.value.title}",
                    filePath = response.fileUrl,
                    thumbnailPath = null,
                    type = "IMAGE",
                    style = "Product Studio",
                    duration = "",
                    createdAt = System.currentTimeMillis()
                )
            )

            generationState.value = GenerationState.SUCCESS(
                fileUrl = response.fileUrl
            )

            Toast.makeText(
                context,
                "عکس محصول با موفقیت ساخته شد 🛍️",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            generationState.value = GenerationState.FAILED(
                response.message ?: "PRODUCT_FAILED"
            )
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of the cancellation being
        // reported as a FAILED generation.
        throw e
    } catch (e: Exception) {
        generationState.value = GenerationState.FAILED(
            e.message ?: "ERROR"
        )
    }
}
