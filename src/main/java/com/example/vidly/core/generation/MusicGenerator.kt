/*
 * Adapts VidlyAudioEngine to the Generator interface. The whole request goes to
 * createAudioWithRequest, and the returned file's absolute path becomes the result's fileUrl. Any
 * exception other than cancellation becomes an unsuccessful result carrying its message, or
 * AUDIO_GENERATION_FAILED when the message is null. Cancellation is rethrown so the coroutine can
 * stop.
 */
package com.example.vidly.core.generation

import android.content.Context

import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.model.GenerationResult
import kotlinx.coroutines.CancellationException

class MusicGenerator(
    private val context: Context
) : Generator {

    private val audioEngine = VidlyAudioEngine()

    override suspend fun generate(
        request: GenerationRequest
    ): GenerationResult {
        return try {
            val audioFile = audioEngine.createAudioWithRequest(
                context = context,
                genRequest = request
            )
            GenerationResult(
                success = true,
                message = "AUDIO_CREATED_SUCCESSFULLY",
                fileUrl = audioFile.absolutePath
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            GenerationResult(
                success = false,
                message = e.message ?: "AUDIO_GENERATION_FAILED"
            )
        }
    }
}
