/*
 * Runs image-to-image style transfer as a suspend function that the caller launches in its own
 * coroutine. It reports only through the MutableState it is given. Requests go out in a loop
 * through GenerationRepository, and each result is recorded with HistoryManager. The function then
 * writes the final SUCCESS or FAILED value, which the calling screen renders, and a toast confirms
 * success.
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
import kotlinx.coroutines.CancellationException

/**
 * Style transfer on the shared chain: one IMAGE_EDIT request per version, with the input photos
 * and the face (if any) as references ("|"-joined), the model, ratio, quality and style. Every
 * version is saved to history; the state ends in SUCCESS with the last one, or FAILED at the first
 * failure.
 */
internal suspend fun generateStyleTransfer(
    repository: GenerationRepository,
    historyManager: HistoryManager,
    context: Context,
    prompt: String,
    images: List<String>,
    faceUri: String?,
    model: VidlyModelOption,
    aspectRatio: String,
    quality: String,
    style: String,
    versions: Int,
    generationState: MutableState<GenerationState>
) {
    try {
        var fileUrl = ""
        // Versions are requested one after another inside this loop, never in parallel.
        repeat(versions) {
            // Quality labels map "4K" to ULTRA, "1K" to ECONOMY and anything else, such as "2K",
            // to PRO. For example, images ["a", "b"] with face "f" give the reference string
            // "a|b|f", and with no face they give "a|b".
            val response = repository.generate(
                GenerationRequest(
                    type = GenerationType.IMAGE_EDIT,
                    prompt = prompt.ifBlank { style },
                    quality = when (quality) {
                        "4K" -> GenerationQuality.ULTRA
                        "1K" -> GenerationQuality.ECONOMY
                        else -> GenerationQuality.PRO
                    },
                    style = style,
                    aspectRatio = aspectRatio,
                    model = model.id,
                    referenceImage = (images + listOfNotNull(faceUri)).joinToString("|")
                )
            )
            val url = response.fileUrl
            // A false success flag or a null or blank url ends the whole run. Versions saved
            // before it stay in history.
            if (!response.success || url.isNullOrBlank()) {
                generationState.value = GenerationState.FAILED(response.message)
                // Returning here skips the SUCCESS assignment and the toast below.
                return
            }
            // Each successful version gets its own history entry before the next request starts.
            historyManager.add(
                HistoryItem(System.currentTimeMillis(), prompt.ifBlank { style }, url, null, "IMAGE", style, "", System.currentTimeMillis(), modelUsed = model.title)
            )
            fileUrl = url
        }
        generationState.value = GenerationState.SUCCESS(fileUrl)
        Toast.makeText(context, "تبدیل عکس به عکس انجام شد 🎨", Toast.LENGTH_SHORT).show()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine really stops instead of being reported as
        // FAILED.
        throw e
    } catch (e: Exception) {
        // Any other exception, from the repository or from history, becomes FAILED, with "ERROR"
        // when the exception has no message.
        generationState.value = GenerationState.FAILED(e.message ?: "ERROR")
    }
}
