/*
 * Turns the angle-shift screen's Compose state into one image-edit request, sends it through the
 * repository and publishes the outcome to generationState, which the caller observes. It reads the
 * preset, angle, elevation, prompt, ratio and image states. Its only writes are to generationState
 * and, on a usable result, a new history entry plus a toast.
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
 * Runs one angle-shift request and reports every outcome through generationState. Any Exception other
 * than cancellation is caught and becomes FAILED; cancellation is rethrown to the caller.
 */
internal suspend fun generateAngleShift(
    repository: GenerationRepository,
    historyManager: HistoryManager,
    context: Context,
    selectedPreset: MutableState<CameraAnglePreset>,
    customAngle: MutableState<Float>,
    customElevation: MutableState<Float>,
    additionalPrompt: MutableState<String>,
    selectedRatio: MutableState<String>,
    inputImageUri: MutableState<String?>,
    generationState: MutableState<GenerationState>
) {
    try {
        val angleTitle = selectedPreset.value.title
        // toInt truncates toward zero, so an angle of 44.9 is sent as 44 and -12.7 as -12 in the
        // prompt text.
        val angleVal = customAngle.value.toInt()
        val elevVal = customElevation.value.toInt()
        // Whitespace-only extra text is dropped rather than appended to the prompt.
        val extraPrompt = if (additionalPrompt.value.isBlank()) "" else additionalPrompt.value

        val generationPrompt = "3D Camera Angle Shift to $angleTitle (Angle: ${angleVal}deg, Elevation: ${elevVal}deg). $extraPrompt"

        // The "خودکار" ratio option is sent as "16:9". Any other ratio string is passed through
        // unchanged.
        val request = GenerationRequest(
            type = GenerationType.IMAGE_EDIT,
            prompt = generationPrompt,
            quality = GenerationQuality.ULTRA,
            style = "Camera Angle Shift",
            aspectRatio = if (selectedRatio.value == "خودکار") "16:9" else selectedRatio.value,
            resolution = "تغییر زاویه",
            referenceImage = inputImageUri.value
        )
        val result = repository.generate(request)

        // Both the success flag and a non-blank fileUrl are required. A success with an empty URL
        // still ends as FAILED, using the repository message or "ANGLE_FAILED".
        if (result.success && !result.fileUrl.isNullOrBlank()) {
            // The clock is read twice, so the two timestamp arguments can differ by a millisecond.
            val historyItem = HistoryItem(
                System.currentTimeMillis(),
                "Camera Angle - ${selectedPreset.value.title}",
                result.fileUrl,
                null,
                "IMAGE",
                "Camera Angle",
                "",
                System.currentTimeMillis()
            )
            historyManager.add(historyItem)

            generationState.value = GenerationState.SUCCESS(result.fileUrl)
            Toast.makeText(context, "زاویه جدید دوربین با موفقیت ساخته شد 🎥", Toast.LENGTH_SHORT).show()
        } else {
            generationState.value = GenerationState.FAILED(result.message ?: "ANGLE_FAILED")
        }
    } catch (e: CancellationException) {
        // This catch must stay ahead of the generic one. CancellationException is an Exception, so
        // otherwise it would be swallowed and reported as FAILED.
        throw e
    } catch (e: Exception) {
        generationState.value = GenerationState.FAILED(e.message ?: "ERROR")
    }
}
