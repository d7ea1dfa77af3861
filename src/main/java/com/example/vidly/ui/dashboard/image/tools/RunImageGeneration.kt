/*
 * Turns the screen's current selections into one image GenerationRequest, sends it to the
 * repository, and reports the outcome by writing generationStateDelegate. Each MutableState is
 * read once while the request is built, so later UI edits do not change a request already sent. On
 * a usable response, a history entry is added, the state is set to SUCCESS, and a short toast is
 * shown, in that order.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository

/**
 * Ends with SUCCESS or FAILED in generationStateDelegate unless cancelled; any other Exception
 * becomes FAILED instead of propagating.
 */
internal suspend fun runImageGeneration(
    repository: GenerationRepository,
    historyManager: HistoryManager,
    context: Context,
    promptDelegate: MutableState<String>,
    selectedQualityDelegate: MutableState<String>,
    selectedRatioDelegate: MutableState<Pair<String, String>>,
    selectedStyleDelegate: MutableState<String>,
    selectedModelDelegate: MutableState<VidlyImageModel>,
    selectedFaceUriDelegate: MutableState<String?>,
    generationStateDelegate: MutableState<GenerationState>,
) {
    try {
        // Quality labels map as "1K" to ECONOMY, "2K" to PRO and "4K" to ULTRA, and any other
        // label, such as "8K" or "", falls back to PRO. Only the first element of the ratio pair
        // is sent, and the model is sent by its id.
        val request = GenerationRequest(
            type = GenerationType.IMAGE,
            prompt = promptDelegate.value,
            quality = when (selectedQualityDelegate.value) {
                "1K" -> GenerationQuality.ECONOMY
                "2K" -> GenerationQuality.PRO
                "4K" -> GenerationQuality.ULTRA
                else -> GenerationQuality.PRO
            },

            aspectRatio = selectedRatioDelegate.value.first,
            style = selectedStyleDelegate.value,
            model = selectedModelDelegate.value.id,
            referenceImage = selectedFaceUriDelegate.value
        )

        val response = repository.generate(request)

        // Both checks must pass. A success flag with a null or blank fileUrl goes to the else
        // branch and ends as FAILED, even though the repository reported success.
        if (response.success && response.fileUrl.isNullOrBlank().not()) {
            // Prompt and style are taken from the request, so history stores the values that
            // were sent.
            historyManager.add(
                HistoryItem(
                    id = System.currentTimeMillis(),
                    title = request.prompt,
                    filePath = response.fileUrl,
                    thumbnailPath = null,
                    type = "IMAGE",
                    style = request.style.orEmpty(),
                    duration = "",
                    createdAt = System.currentTimeMillis()
                )
            )

            // The state is set only after history.add returns, so if add throws, the catch sets
            // FAILED instead and no toast is shown.
            generationStateDelegate.value = GenerationState.SUCCESS(response.fileUrl)

            Toast.makeText(
                context,
                "تصویر با موفقیت ساخته شد 🖼️",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // A null response message becomes "IMAGE_FAILED".
            generationStateDelegate.value =
                GenerationState.FAILED(response.message ?: "IMAGE_FAILED")
        }
    } catch (e: Exception) {
        // If cancellation were caught here, the coroutine would not unwind, and a cancelled run
        // would overwrite the state with FAILED. Rethrowing leaves the state untouched.
        if (e is CancellationException) throw e
        // Exceptions from building the request, generate, history add or the toast all end here. A
        // null message becomes "ERROR".
        generationStateDelegate.value = GenerationState.FAILED(e.message ?: "ERROR")
    }
}
