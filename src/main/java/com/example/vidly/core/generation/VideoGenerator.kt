/*
 * Serves as the entry point for video generation. It registers the request with UsageManager under
 * the tag "VIDEO_ROUTER", then passes it to VideoProviderManager. If registration is refused, it
 * returns INSUFFICIENT_CREDITS and no provider is called.
 */
package com.example.vidly.core.generation

import android.content.Context
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.model.GenerationResult
import com.example.vidly.core.usage.UsageManager
import kotlinx.coroutines.CancellationException

class VideoGenerator(
    private val context: Context
) : Generator {

    private val providerManager =
        VideoProviderManager(context)

    private val usageManager =
        UsageManager(context)

    override suspend fun generate(
        request: GenerationRequest
    ): GenerationResult {

        println(
            "VIDEO GENERATION REQUEST = $request"
        )

        // Registration runs before the provider. A request whose generation later fails has
        // therefore already been registered.
        if (
            !usageManager.registerRequest(
                request = request,
                usedModel = "VIDEO_ROUTER"
            )
        ) {
            return GenerationResult(
                success = false,
                fileUrl = null,
                message = "INSUFFICIENT_CREDITS"
            )
        }

        // Any exception from the provider but cancellation becomes a VIDEO_FAILED result instead
        // of reaching the caller.
        return try {

            providerManager.generate(request)

        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine is cancelled instead of receiving
            // a VIDEO_FAILED result.
            throw e
        } catch (e: Exception) {

            println(
                "VIDEO GENERATOR ERROR = ${e.message}"
            )

            GenerationResult(
                success = false,
                fileUrl = null,
                message = "VIDEO_FAILED"
            )
        }
    }
}
