/*
 * Sends the prompt to the Runway service, logs the response, and downloads the first output URL to
 * the device. The model and ratio are fixed. Duration comes from the request. A non-successful
 * HTTP response throws. A successful response with no output returns a failed result without
 * throwing.
 */
package com.example.vidly.core.generation

import android.content.Context
import com.example.vidly.core.api.RunwayRequest
import com.example.vidly.core.api.RunwayRetrofitClient
import com.example.vidly.core.media.VideoDownloader
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.model.GenerationResult

class RunwayVideoEngine(
    private val context: Context
) : VideoEngine {

    override suspend fun createVideo(
        request: GenerationRequest
    ): GenerationResult {

        println("🔥 RUNWAY REQUEST START")

        // Duration falls back to 5 when request.duration is null or not a plain integer, so "8"
        // gives 8 but "8s" gives 5.
        val body =
            RunwayRequest(
                promptText = request.prompt,

                model = "gen4.5",

                ratio = "720:1280",

                duration =
                    request.duration
                        ?.toIntOrNull() ?: 5
            )

        println("🔥 RUNWAY REQUEST BODY = $body")

        val response =
            RunwayRetrofitClient.service
                .generateVideo(body)

        println("🔥 RUNWAY CODE = ${response.code()}")

        println("🔥 RUNWAY BODY = ${response.body()}")

        println(
            "🔥 RUNWAY ERROR = " +
                    "${response.errorBody()?.string()}"
        )

        println("🔥 RUNWAY RAW = ${response.raw()}")

        if (!response.isSuccessful) {

            throw Exception("RUNWAY_FAILED")
        }

        val result =
            response.body()

        val videoUrl =
            result?.output?.firstOrNull()

        val localPath =
            videoUrl?.let {

                VideoDownloader.download(
                    context = context,
                    videoUrl = it
                )
            }

        // success is true only when an output URL existed and the download returned a path. The
        // message is the same in both cases.
        return GenerationResult(
            success = localPath != null,
            fileUrl = localPath,
            message = "VIDEO_SAVED_ON_DEVICE"
        )
    }
}
