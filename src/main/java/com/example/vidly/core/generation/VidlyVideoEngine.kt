/*
 * Turns a GenerationRequest into a video file saved on the device by calling a remote video
 * backend through RetrofitProvider.service. createVideo reads the access token from SessionManager
 * and inlines any reference image as a base64 data URL. It posts one VidlyVideoRequest, then
 * either takes a video URL from that reply or polls the job status every five seconds until the
 * job finishes, fails or runs out of attempts. The URL is then handed to VideoDownloader. Every
 * failure except coroutine cancellation is turned into an unsuccessful GenerationResult, never
 * thrown.
 */
package com.example.vidly.core.generation

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import com.example.vidly.core.api.VidlyVideoRequest
import com.example.vidly.core.media.VideoDownloader
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.model.GenerationResult
import com.example.vidly.core.network.RetrofitProvider
import com.example.vidly.core.session.SessionManager
import com.google.gson.JsonParser
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Only the delays count toward this limit, so the real wait is at least fifteen minutes plus the
 * time each status call takes.
 */
private const val MAX_POLL_ATTEMPTS = 180 // 180 attempts * 5000ms = 900000ms = 15 minutes


/**
 * Holds no state between calls; each createVideo builds its own SessionManager, request and
 * polling loop.
 */
class VidlyVideoEngine(private val context: Context) : VideoEngine {
    override suspend fun createVideo(request: GenerationRequest): GenerationResult {
        Log.d("VIDLY_VIDEO_TRACE", "TRACE_VIDEO_REQUEST_STARTED prompt=${request.prompt.take(30)}")

        try {
            val sessionManager = SessionManager(context)
            var tokenVal = sessionManager.getAccessToken()
            // Ensure the token is prefixed with Bearer; a blank token is sent as none
            val token = if (tokenVal.isNullOrBlank()) null else if (!tokenVal.startsWith("Bearer ")) "Bearer $tokenVal" else tokenVal

            // Only these derived facts are logged, never the token itself; a stored "abc" becomes
            // "Bearer abc", giving tokenLength=10 and tokenHasBearerPrefix=true.
            val tokenPresent = !token.isNullOrBlank()
            val tokenLength = token?.length ?: 0
            val tokenHasBearerPrefix = token?.startsWith("Bearer ") == true

            // Reference image, if present, is sent inline as a base64 data URL. One that cannot be
            // read fails the call rather than dropping the image.
            val refImagesList = request.referenceImage?.let { uri ->
                val base64Url = convertUriToBase64DataUrl(context, uri) ?: throw Exception("REFERENCE_IMAGE_UNREADABLE")
                listOf(base64Url)
            } ?: emptyList()

            // The mode depends only on whether a reference image was supplied, not on the model or
            // any other field.
            val mode = if (refImagesList.isEmpty()) "text_to_video" else "image_to_video"
            val model = request.model?.takeIf { it.isNotBlank() } ?: "vidly-video-1"
            // A missing or non-numeric duration such as "eight" falls back to 8, while "10" gives
            // 10.
            val duration = request.duration?.toIntOrNull() ?: 8
            val resolution = request.resolution?.takeIf { it.isNotBlank() } ?: "480p"
            val engineAspectRatio = request.aspectRatio?.takeIf { it.isNotBlank() } ?: "9:16"
            val optimizedPrompt = VideoAudioPromptOptimizer().optimize(request.prompt, false, language = "fa")

            // referenceImages is null rather than an empty list when no image was given.
            val videoReq = VidlyVideoRequest(
                prompt = optimizedPrompt,
                mode = mode,
                model = model,
                duration = duration,
                resolution = resolution,
                aspectRatio = engineAspectRatio,
                referenceImages = refImagesList.takeIf { it.isNotEmpty() }
            )

            Log.d("VIDLY_VIDEO_TRACE", "PRE_REQUEST endpoint=api/ai/video mode=$mode model=$model duration=$duration resolution=$resolution aspectRatio=$engineAspectRatio tokenPresent=$tokenPresent tokenLength=$tokenLength tokenHasBearerPrefix=$tokenHasBearerPrefix refImagesCount=${refImagesList.size}")

            val service = RetrofitProvider.service
            var response = service.generateVideoVidly(token, videoReq)

            // Only a 404 triggers the second endpoint, which gets the same request whatever its
            // mode; any other error code goes straight to the failure branch.
            if (!response.isSuccessful && response.code() == 404) {
                Log.d("VIDLY_VIDEO_TRACE", "TRACE_VIDEO_404_TRYING_IMAGE_TO_VIDEO")
                response = RetrofitProvider.service.generateImageToVideo(token, videoReq)
            }

            val httpCode = response.code()
            Log.d("VIDLY_VIDEO_TRACE", "POST_REQUEST_RESPONSE HTTP_CODE=$httpCode isSuccessful=${response.isSuccessful}")

            // Any 2xx reply, including 202 Accepted, is handled as an accepted generation.
            if (response.isSuccessful || httpCode == 202) {
                // The body can be read only once, so it is kept as a string for all the field
                // lookups below.
                val bodyStr = response.body()?.string() ?: throw Exception("EMPTY_VIDEO_RESPONSE")
                // A body that is not a JSON object throws here, and the outer catch turns that
                // into a failed result.
                val jsonObj = JsonParser.parseString(bodyStr).asJsonObject

                // Parse potential text values for output video URL
                var videoUrl: String? = null
                // The first non-null field wins in the order videoUrl, outputUrl, url; a field
                // present with a JSON null falls through to the next.
                if (jsonObj.has("videoUrl") && !jsonObj.get("videoUrl").isJsonNull) videoUrl = jsonObj.get("videoUrl").asString
                else if (jsonObj.has("outputUrl") && !jsonObj.get("outputUrl").isJsonNull) videoUrl = jsonObj.get("outputUrl").asString
                else if (jsonObj.has("url") && !jsonObj.get("url").isJsonNull) videoUrl = jsonObj.get("url").asString

                // Parse job identification and outcome values
                var jobId: String? = null
                // Job ids are looked up the same way, in the order jobId, id, taskId.
                if (jsonObj.has("jobId") && !jsonObj.get("jobId").isJsonNull) jobId = jsonObj.get("jobId").asString
                else if (jsonObj.has("id") && !jsonObj.get("id").isJsonNull) jobId = jsonObj.get("id").asString
                else if (jsonObj.has("taskId") && !jsonObj.get("taskId").isJsonNull) jobId = jsonObj.get("taskId").asString

                // Lowercasing makes "COMPLETED" and "Completed" both match the check below.
                val initialStatus = jsonObj.get("status")?.takeIf { !it.isJsonNull }?.asString?.lowercase()

                // async polling start if we have no success output URL
                if (!jobId.isNullOrBlank() && initialStatus != "completed" && videoUrl.isNullOrBlank()) {
                    Log.d("VIDLY_VIDEO_TRACE", "Job created with jobId=$jobId, starting polling loop...")
                    // Polling runs only with a job id, no URL yet and an initial status other than
                    // "completed"; otherwise control goes straight to the URL check.
                    var pollAttempt = 0

                    while (pollAttempt < MAX_POLL_ATTEMPTS) {
                        // The wait comes before each call, so the first status request is sent
                        // five seconds after the job is created.
                        delay(5000) // 5 sec poll interval
                        pollAttempt++

                        // Only a failing status call is retried; other errors end the generation
                        val statusRes = try {
                            RetrofitProvider.service.getVideoJobStatus(token, jobId)
                        } catch (pollEx: Exception) {
                            Log.w("VIDLY_VIDEO_TRACE", "Poll attempt $pollAttempt error: ${pollEx.message}")
                            continue
                        }
                        val statusCode = statusRes.code()
                        Log.d("VIDLY_VIDEO_TRACE", "HTTP_CODE=$statusCode")

                        // A non-2xx status reply still uses up an attempt and the loop keeps
                        // going.
                        if (statusRes.isSuccessful) {
                            val statusBodyStr = statusRes.body()?.string()

                            if (statusBodyStr != null) {
                                Log.d("VIDLY_VIDEO_TRACE", "RESPONSE_BODY=$statusBodyStr")
                                // A body that cannot be parsed as an object is ignored for this
                                // attempt instead of ending the job.
                                val statusJson = try { JsonParser.parseString(statusBodyStr).asJsonObject } catch (e: Exception) { null }
                                if (statusJson != null) {
                                    // A missing or null status is treated as still processing, so
                                    // polling continues.
                                    val status = statusJson.get("status")?.takeIf { !it.isJsonNull }?.asString?.lowercase() ?: "processing"
                                    Log.d("VIDLY_VIDEO_TRACE", "Poll attempt $pollAttempt/$MAX_POLL_ATTEMPTS status=$status")

                                    when (status) {
                                        "success", "completed", "succeeded" -> {
                                            // Success! Retrieve the video URL from any of the url fields
                                            videoUrl = when {
                                                statusJson.has("videoUrl") && !statusJson.get("videoUrl").isJsonNull -> statusJson.get("videoUrl").asString
                                                statusJson.has("outputUrl") && !statusJson.get("outputUrl").isJsonNull -> statusJson.get("outputUrl").asString
                                                statusJson.has("url") && !statusJson.get("url").isJsonNull -> statusJson.get("url").asString
                                                else -> null
                                            }
                                            Log.d("VIDLY_VIDEO_TRACE", "COMPLETED_VIDEO_URL=$videoUrl")
                                            // The loop ends even if none of the URL fields was
                                            // set; the null URL is then reported as
                                            // NO_VIDEO_URL_IN_RESPONSE.
                                            break
                                        }
                                        "failed", "error" -> {
                                            // The server's "error" text is preferred, then
                                            // "message", then a fixed code; the thrown exception
                                            // ends polling at once.
                                            val errMsg = statusJson.get("error")?.asString ?: statusJson.get("message")?.asString ?: "VIDEO_GENERATION_FAILED_ON_SERVER"
                                            throw Exception(errMsg)
                                        }
                                        else -> {
                                            // any other status -> continue polling
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.w("VIDLY_VIDEO_TRACE", "Poll attempt $pollAttempt HTTP $statusCode")
                        }
                    }

                    // Reached only when every attempt passed without a success status, for example
                    // 180 replies of "processing".
                    if (videoUrl.isNullOrBlank() && pollAttempt >= MAX_POLL_ATTEMPTS) {
                        throw Exception("VIDEO_GENERATION_TIMEOUT")
                    }
                }

                // This also catches an immediate reply that had neither a URL nor a job id, or
                // that said "completed" without a URL.
                if (videoUrl.isNullOrBlank()) {
                    throw Exception("NO_VIDEO_URL_IN_RESPONSE")
                }

                Log.d("VIDLY_VIDEO_TRACE", "Downloading generated video from: $videoUrl")
                // A null download result still returns normally, but with success=false.
                val localFile = VideoDownloader.download(context, videoUrl!!)
                return GenerationResult(
                    success = localFile != null,
                    fileUrl = localFile,
                    message = if (localFile != null) "VIDEO_SAVED_SUCCESSFULLY" else "VIDEO_DOWNLOAD_FAILED"
                )
            } else {
                // The error body is logged only; the caller's message carries just the code, such
                // as VIDLY_VIDEO_BACKEND_ERROR_500.
                val errHttpBody = response.errorBody()?.string() ?: ""
                Log.e("VIDLY_VIDEO_TRACE", "POST_REQUEST_FAILED HTTP_CODE=$httpCode errorBody=$errHttpBody")

                throw Exception("VIDLY_VIDEO_BACKEND_ERROR_$httpCode")
            }
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so this catch must come first to let
            // coroutine cancellation propagate instead of becoming a failed result.
            throw e
        } catch (e: Exception) {
            // Every failure, including HTTP errors, server-reported failures and timeouts, ends
            // here as a failed result; only cancellation is rethrown.
            Log.e("VIDLY_VIDEO_TRACE", "Video Engine Error: ${e.message}", e)
            return GenerationResult(
                success = false,
                fileUrl = null,
                message = e.message ?: "VIDEO_FAILED"
            )
        }
    }

    /**
     * Returns null on any failure, which createVideo turns into REFERENCE_IMAGE_UNREADABLE.
     */
    private fun convertUriToBase64DataUrl(context: Context, uriStr: String): String? {
        return try {
            val uri = Uri.parse(uriStr)
            val inputStream = if (uriStr.startsWith("content://") || uriStr.startsWith("file://")) {
                context.contentResolver.openInputStream(uri)
            } else {
                FileInputStream(File(uriStr))
            } ?: return null

            val bytes = inputStream.use { it.readBytes() }
            // An empty file counts as unreadable rather than sending an empty image.
            if (bytes.isEmpty()) return null
            // NO_WRAP keeps the base64 on one line, as a data URL needs.
            val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
            // The MIME type is always labelled jpeg, whatever the bytes actually are.
            val dataUrl = "data:image/jpeg;base64,$base64"
            Log.d("VIDLY_VIDEO_TRACE", "Reference image encoded. Size: ${dataUrl.length}")
            dataUrl
        } catch (e: Exception) {
            Log.e("VIDLY_VIDEO_TRACE", "Error encoding reference image: ${e.message}")
            null
        }
    }
}
