/*
 * Builds a Veo request with one instance holding the prompt and reference image, asks for a single
 * sample, and downloads the first video returned. Duration defaults to 5 and aspect ratio to
 * "16:9". Each failure path returns success=false instead of throwing: a non-successful response,
 * a missing URL, or any other exception. Only cancellation is rethrown.
 */
package com.example.vidly.core.generation

import android.content.Context
import com.example.vidly.core.media.VideoDownloader
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.model.GenerationResult
import com.example.vidly.core.network.RetrofitProvider
import com.example.vidly.core.network.model.VeoInstance
import com.example.vidly.core.network.model.VeoParameters
import com.example.vidly.core.network.model.VeoRequest
import kotlinx.coroutines.CancellationException

class VeoVideoEngine(
    private val context: Context
) : VideoEngine {

    override suspend fun createVideo(
        request: GenerationRequest
    ): GenerationResult {

        println("🚀 CREATE VIDEO ENTERED")

        return try {

            // Duration and aspect ratio have defaults: a null or non-integer duration becomes 5,
            // and a null aspect ratio becomes "16:9".
            val body = VeoRequest(

                instances = listOf(

                    VeoInstance(

                        prompt = request.prompt,

                        request.referenceImage
                    )
                ),

                parameters = VeoParameters(

                    durationSeconds =
                        request.duration
                            ?.toIntOrNull()
                            ?: 5,

                    aspectRatio =
                        request.aspectRatio
                            ?: "16:9",

                    sampleCount =
                        1
                )
            )

            val response =
                RetrofitProvider.service
                    .generateVideo(body)

            // The lookup tries generatedVideos' first url, then that entry's uri, then the first
            // output entry. It runs before the status check, so a failed response's body is read
            // and then discarded.
            val videoUrl =

                response.body()
                    ?.generatedVideos
                    ?.firstOrNull()
                    ?.url

                    ?: response.body()
                        ?.generatedVideos
                        ?.firstOrNull()
                        ?.uri

                    ?: response.body()
                        ?.output
                        ?.firstOrNull()

            // This exception is caught below and turned into a VEO_FAILED result.
            if (!response.isSuccessful) {

                throw Exception("VEO_FAILED")
            }

            // With no URL, the result has success=false but keeps the message
            // VIDEO_SAVED_ON_DEVICE, not VEO_FAILED.
            if (videoUrl == null) {

                return GenerationResult(
                    success = false,
                    fileUrl = null,
                    message = "VIDEO_SAVED_ON_DEVICE"
                )
            }

            val localPath =

                VideoDownloader.download(
                    context = context,
                    videoUrl = videoUrl
                )

            GenerationResult(
                success = localPath != null,
                fileUrl = localPath,
                message = "VIDEO_SAVED_ON_DEVICE"
            )

        } catch (e: CancellationException) {
            // CancellationException is an Exception, so it must be caught first. Otherwise a
            // cancelled coroutine would come back as a failed result.
            throw e
        } catch (e: Exception) {

            println(
                "VEO ENGINE ERROR = ${e.message}"
            )

            GenerationResult(
                success = false,
                fileUrl = null,
                message = "VEO_FAILED"
            )
        }
    }
}
