/*
 * Runs one video-edit generation. It reads the current form values from the Compose MutableState
 * holders passed into the constructor, builds a GenerationRequest, and waits for the repository.
 * It then writes the outcome back into outputVideoPath and generationState and shows a Toast.
 * These states are shared with the UI, so any composable reading them sees the result.
 * Cancellation is rethrown, and every other exception ends in FAILED.
 */
package com.example.vidly.ui.dashboard.video.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VideoThumbnailGenerator
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository

class VideoEditGenerateAction(
    private val repository: GenerationRepository,
    private val context: Context,
    private val historyManager: HistoryManager,
    private val image1Uri: MutableState<String?>,
    private val image2Uri: MutableState<String?>,
    private val image3Uri: MutableState<String?>,
    private val prompt: MutableState<String>,
    private val selectedResolution: MutableState<String>,
    private val selectedModel: MutableState<VidlyOmniModelOption>,
    private val selectedDuration: MutableState<String>,
    private val selectedRatio: MutableState<String>,
    private val outputVideoPath: MutableState<String>,
    private val generationState: MutableState<GenerationState>
) {
    /**
     * It suspends while the repository works, so it must be called from a coroutine. On success
     * the steps run in this order: output path, then state, then thumbnail and history, then
     * toast.
     */
    suspend fun runGeneration() {
        try {
            // Null slots are dropped before joining, so images in slots 1 and 3 only give
            // "uri1|uri3". No images give an empty string, which becomes null below.
            val referenceImages = listOfNotNull(
                image1Uri.value,
                image2Uri.value,
                image3Uri.value
            ).joinToString("|")

            val request = GenerationRequest(
                type = GenerationType.VIDEO,
                prompt = prompt.value.ifBlank { "Generate video from reference" },
                quality = if (selectedResolution.value == "4K") {
                    GenerationQuality.ULTRA
                } else {
                    GenerationQuality.PRO
                },
                videoType = "video_edit",
                model = selectedModel.value.id,
                duration = selectedDuration.value.replace("s", ""),
                aspectRatio = selectedRatio.value,
                resolution = selectedResolution.value,
                referenceImage = referenceImages.ifBlank { null }
            )

            val result = repository.generate(request)

            // Both the success flag and a non-blank fileUrl are required. A success flag with a
            // blank URL goes to the failure branch.
            if (result.success && !result.fileUrl.isNullOrBlank()) {
                outputVideoPath.value = result.fileUrl
                generationState.value = GenerationState.SUCCESS(result.fileUrl)

                // The thumbnail and history entry are made after the state already reports
                // success.
                // A failure here leaves the reported success in place.
                try {
                val thumbnailPath = VideoThumbnailGenerator.createThumbnail(context, result.fileUrl)
                historyManager.add(
                    HistoryItem(
                        id = System.currentTimeMillis(),
                        title = prompt.value.take(30).ifBlank { "تغییر ویدیو" },
                        filePath = result.fileUrl,
                        thumbnailPath = thumbnailPath,
                        type = "VIDEO",
                        style = "Video Edit",
                        modelUsed = selectedModel.value.title,
                        duration = selectedDuration.value,
                        createdAt = System.currentTimeMillis()
                    )
                )
                } catch (e: CancellationException) {
                    // Rethrown so that coroutine cancellation is not caught by the generic catch
                    // below.
                    throw e
                } catch (e: Exception) {
                    // The video exists; only the thumbnail or history entry is missing.
                }
                Toast.makeText(context, "ویدیو با موفقیت ساخته شد 🎬", Toast.LENGTH_SHORT).show()
            } else {
                // The stored state falls back to the code "EDIT_FAILED", while the toast uses a
                // separate fallback text.
                val error = result.message ?: "EDIT_FAILED"
                generationState.value = GenerationState.FAILED(error)
                Toast.makeText(
                    context,
                    result.message ?: "خطا در ساخت ویدیو",
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: CancellationException) {
            // Without this rethrow, a cancelled job would be caught below and reported as FAILED.
            throw e
        } catch (e: Exception) {
            // Any other exception ends in FAILED, with "ERROR" stored when the exception has no message.
            val error = e.message ?: "ERROR"
            generationState.value = GenerationState.FAILED(error)
            Toast.makeText(context, "خطا: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
