/*
 * Tries three video engines in a fixed order and returns the first result marked successful. An
 * engine that throws is logged and skipped; if none succeeds, a failed result with a fixed message
 * is returned.
 */
package com.example.vidly.core.generation

import android.content.Context
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.model.GenerationResult
import kotlinx.coroutines.CancellationException

class VideoProviderManager(
    private val context: Context
) {

    private val vidlyVideo = VidlyVideoEngine(context)
    private val veo = VeoVideoEngine(context)
    private val runway = RunwayVideoEngine(context)

    suspend fun generate(
        request: GenerationRequest
    ): GenerationResult {

        val engines = listOf(
            vidlyVideo,
            veo,
            runway
        )

        for (engine in engines) {
            try {
                println(
                    "TRY VIDEO PROVIDER = " +
                    engine::class.java.simpleName
                )

                val result = engine.createVideo(request)

                // An unsuccessful result is dropped without logging, so its message never reaches
                // the caller.
                if (result.success) {
                    return result
                }

            } catch (e: CancellationException) {
                // CancellationException is itself an Exception, so this clause must come first or
                // cancellation would be swallowed and the loop would keep going.
                throw e
            } catch (e: Exception) {
                println(
                    "VIDEO PROVIDER FAILED = " + e.message
                )
            }
        }

        return GenerationResult(
            success = false,
            message = "ALL_VIDEO_PROVIDERS_FAILED"
        )
    }
}
