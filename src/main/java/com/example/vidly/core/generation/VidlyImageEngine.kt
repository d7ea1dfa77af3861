/*
 * Generates an image for a GenerationRequest through the backend and saves it as a file in app
 * storage. createImage maps the request's model and quality to backend labels, turns any reference
 * images into base64 data URLs, and posts the payload, retrying a legacy endpoint on 404. A plain
 * byte response is used as the image. A JSON body carrying a job id goes to
 * pollForImageCompletion, and any other JSON goes to parseImageBytesFromJson; both may fetch a URL
 * through downloadImageBytes. The final bytes must decode as a bitmap before they are written to
 * disk.
 */
package com.example.vidly.core.generation

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import com.example.vidly.core.api.VidlyImageRequest
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.network.NetworkConfig
import com.example.vidly.core.network.RetrofitProvider
import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.storage.VidlyStorageManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Holds no fields. Each call creates its own SessionManager and VidlyStorageManager and reaches
 * the network through NetworkConfig and RetrofitProvider.
 */
class VidlyImageEngine : ImageEngine {
    /**
     * The whole pipeline runs on the IO dispatcher. The steps are diagnostics, auth, payload,
     * request, response interpretation, decode check and write, in that order, because each step
     * consumes the previous one's result.
     */
    override suspend fun createImage(context: Context, request: GenerationRequest): File = withContext(Dispatchers.IO) {
        // Only the first 30 characters of the prompt are logged.
        android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_IMAGE_REQUEST_STARTED prompt=${request.prompt.take(30)}")

        // Preflight network diagnostics
        NetworkConfig.runConnectionTest()
        // Both diagnostics run before the token is read, and their outcomes are not inspected
        // here.
        NetworkConfig.runImageEstimateTest(context)

        val sessionManager = SessionManager(context)
        val token = sessionManager.getAccessToken()

        // A null or blank token yields a null header instead of a header holding just "Bearer ".
        val authHeader = if (!token.isNullOrBlank()) "Bearer $token" else null

        // Map the selected model name to a backend style
        val style = when (request.model) {
            "هنری" -> "ARTISTIC"
            "پرتره" -> "PORTRAIT"
            "محصول" -> "PRODUCT"
            "واقعی" -> "REALISTIC"
            else -> "REALISTIC"
        }

        // Map quality to the backend resolution label
        val quality = when(request.quality) {
            // Quality resolves to one label. PREMIUM and ULTRA give 4K, STANDARD and PRO give 2K,
            // and any other value gives 1K.
            GenerationQuality.PREMIUM, GenerationQuality.ULTRA -> "4K"
            GenerationQuality.STANDARD, GenerationQuality.PRO -> "2K"
            else -> "1K"
        }

// 1. Resolve Image Conditioning ("Image to Image" Reference Association)
        var referenceImages: List<String>? = null

        // referenceImage takes precedence, and inputFile is consulted only when referenceImage is
        // null.
        if (request.referenceImage != null) {
            val refStr = request.referenceImage!!
            val refList = if (refStr.contains("|")) {
                refStr.split("|")
            } else {
                listOf(refStr)
            }
            // Entries that are already data:image URLs pass through unchanged. Others are read and
            // encoded, and mapNotNull drops any that fail to load.
            val converted = refList.mapNotNull { item ->
                if (item.startsWith("data:image")) item
                else convertUriToBase64DataUrl(context, item)
            }
            // If every entry failed, referenceImages stays null rather than becoming an empty
            // list.
            referenceImages = converted.takeIf { it.isNotEmpty() }
        } else if (request.inputFile != null) {
            val single = request.inputFile!!
            val converted = if (single.startsWith("data:image")) single else convertUriToBase64DataUrl(context, single)
            // A single inputFile that cannot be read leaves referenceImages null.
            if (converted != null) referenceImages = listOf(converted)
        }

        // 2. Detect Edit Mode dynamically
        val editMode = when {
            // Two or more usable references select inpaint, which only the pipe-joined
            // referenceImage path can produce. Otherwise an IMAGE_EDIT request selects
            // style_transfer, and everything else sends no edit mode.
            referenceImages != null && referenceImages.size > 1 -> "inpaint"
            request.type == GenerationType.IMAGE_EDIT -> "style_transfer"
            else -> null
        }

        // The arguments are positional, so their order must match the VidlyImageRequest
        // constructor. The quality label fills two positions, a missing style and aspect ratio
        // default to Realistic and 16:9, and each call generates a fresh random UUID.
        val requestPayload = VidlyImageRequest(
            request.prompt,
            request.model,
            style,
            request.style ?: "Realistic",
            quality,
            request.aspectRatio ?: "16:9",
            quality,
            referenceImages,
            editMode,
            1,
            UUID.randomUUID().toString(),
            emptyList()
        )

        val endpoint = NetworkConfig.BASE_URL + "api/image/generate"
        android.util.Log.d("VIDLY_IMAGE_TRACE", "VIDLY_IMAGE_REQUEST_START url=$endpoint editMode=$editMode refsCount=${referenceImages?.size ?: 0}")

        // The legacy endpoint is tried only when the primary one answers 404. Any other status, or
        // a legacy 404, is handled below as a backend error.
        val response: Response<ResponseBody> = try {
            // Try the primary endpoint first
            var res = RetrofitProvider.service.generateImage(authHeader, requestPayload)

            // Fall back to the legacy endpoint on 404 (Not Found)
            if (!res.isSuccessful && res.code() == 404) {
                android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_ENDPOINT_404_TRYING_LEGACY url=${NetworkConfig.BASE_URL}api/ai/image")
                res = RetrofitProvider.service.generateImageLegacy(authHeader, requestPayload)
            }
            res
        } catch (e: java.io.IOException) {
            android.util.Log.e("VIDLY_IMAGE_TRACE", "TRACE_NETWORK_IO_ERROR: ${e.message}", e)
            // An I/O failure is rethrown as NETWORK_CONNECTION_FAILED plus its message, and the
            // original exception is not attached as the cause.
            throw Exception("NETWORK_CONNECTION_FAILED: ${e.message}")
        } catch (e: retrofit2.HttpException) {
            android.util.Log.e("VIDLY_IMAGE_TRACE", "TRACE_HTTP_EXCEPTION: code=${e.code()} msg=${e.message()}", e)
            throw Exception("HTTP_ERROR_${e.code()}")
        } catch (e: Exception) {
            android.util.Log.e("VIDLY_IMAGE_TRACE", "TRACE_UNEXPECTED_ERROR: ${e.message}", e)
            // Any other exception is logged and rethrown unchanged.
            throw e
        }

        android.util.Log.d("VIDLY_IMAGE_TRACE", "VIDLY_IMAGE_RESPONSE_CODE = ${response.code()}")

        if (!response.isSuccessful) {
            // The error body can be read only once, so it is captured here for the log.
            val errBody = response.errorBody()?.string() ?: ""
            android.util.Log.e("VIDLY_IMAGE_TRACE", "TRACE_BACKEND_ERROR code=${response.code()} error=$errBody")
            // 401, 403, 429 and 500 get named codes. Any other status becomes VIDLY_BACKEND_ERROR_
            // followed by the number, for example VIDLY_BACKEND_ERROR_502.
            val errorCode = when(response.code()) {
                401 -> "VIDLY_BACKEND_ERROR_401_UNAUTHORIZED"
                403 -> "VIDLY_BACKEND_ERROR_403_FORBIDDEN"
                429 -> "VIDLY_BACKEND_ERROR_429_RATE_LIMIT"
                500 -> "VIDLY_BACKEND_ERROR_500_SERVER_ERROR"
                else -> "VIDLY_BACKEND_ERROR_${response.code()}"
            }
            throw Exception(errorCode)
        }

        val body = response.body() ?: throw Exception("EMPTY_RESPONSE_FROM_BACKEND")
        // The whole body is read into memory, because it may be reinterpreted as text below.
        val bytes = body.bytes()

        android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_ENGINE_RESPONSE code=${response.code()} contentType=${body.contentType()} bytes=${bytes.size}")

        if (bytes.isEmpty()) {
            throw Exception("EMPTY_IMAGE_BYTES_FROM_BACKEND")
        }

        val finalImageBytes = try {
            val rawText = String(bytes, Charsets.UTF_8).trim()
            // Only a trimmed body wrapped in braces is treated as JSON. Anything else, including a
            // JSON array, is used directly as image bytes.
            if (rawText.startsWith("{") && rawText.endsWith("}")) {
                val json = JsonParser.parseString(rawText).asJsonObject
                // Job id fields are checked in the order jobId, id, taskId. The first non-null one
                // wins, so {"id":"7","taskId":"9"} polls job 7.
                val jobId = when {
                    json.has("jobId") && !json.get("jobId").isJsonNull -> json.get("jobId").asString
                    json.has("id") && !json.get("id").isJsonNull -> json.get("id").asString
                    json.has("taskId") && !json.get("taskId").isJsonNull -> json.get("taskId").asString
                    else -> null
                }

                if (!jobId.isNullOrBlank()) {
                    android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_JOB_ID_RECEIVED jobId=$jobId starting polling...")
                    pollForImageCompletion(authHeader, jobId)
                } else {
                    // There is no job id, so the image is taken from the body itself. If no known
                    // field matches, the raw JSON bytes come back and will fail the bitmap check.
                    parseImageBytesFromJson(json, bytes)
                }
            } else {
                bytes
            }
        } catch (e: Exception) {
            // Failures in parsing, polling or downloading all arrive here. The log shows the body
            // with URLs replaced by [URL] and cut to 300 characters, and the original exception is
            // rethrown.
            val errorPreview = try {
                val raw = String(bytes, Charsets.UTF_8).trim()
                val sanitized = java.util.regex.Pattern.compile("https?://[^\\s\"']+")
                    .matcher(raw)
                    .replaceAll("[URL]")
                if (sanitized.length > 300) sanitized.take(300) + "..." else sanitized
            } catch (ex: Exception) {
                "(UNPARSABLE_BYTES)"
            }
            android.util.Log.e("VIDLY_IMAGE_TRACE", "TRACE_RESPONSE_PARSING_ERROR exceptionClass=${e.javaClass.name} msg=${e.message} bodyPreview=$errorPreview", e)
            throw e
        }

        // The decoded bitmap serves only as a validity check and for its logged size. The file
        // receives finalImageBytes unchanged.
        val bitmap = BitmapFactory.decodeByteArray(finalImageBytes, 0, finalImageBytes.size)
        if (bitmap == null) {
            android.util.Log.e("VIDLY_IMAGE_TRACE", "TRACE_IMAGE_DECODE_FAILED")
            throw Exception("IMAGE_DECODE_FAILED")
        }

        android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_IMAGE_DECODE_SUCCESS width=${bitmap.width} height=${bitmap.height}")

        // Write the image bytes to a new file
        val storageManager = VidlyStorageManager(context)
        val imageFile = storageManager.createImageFile("vidly_image_${System.currentTimeMillis()}.png")

        // use closes the stream even if write throws.
        FileOutputStream(imageFile).use { fos ->
            fos.write(finalImageBytes)
        }

        android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_ENGINE_FILE path=${imageFile.absolutePath} exists=${imageFile.exists()} size=${imageFile.length()}")
        imageFile
    }

    /**
     * Polls the job status until a terminal state appears or the attempts run out. It returns the
     * downloaded image or throws.
     */
    private suspend fun pollForImageCompletion(authHeader: String?, jobId: String): ByteArray = withContext(Dispatchers.IO) {
        val maxAttempts = 40 // Poll up to ~2 minutes (40 * 3000ms)
        val delayMs = 3000L

        // Each attempt, including the last, ends with a 3000 ms delay before the next attempt or
        // the timeout. With 40 attempts that is about 120 s of waiting plus request time.
        for (attempt in 1..maxAttempts) {
            android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_POLLING_JOB attempt=$attempt/$maxAttempts jobId=$jobId")
            
            var statusRes: Response<ResponseBody>? = null
            // Only the status requests are guarded. A network failure is logged and the attempt
            // counts as pending, while exceptions from parsing below escape and end polling.
            try {
                statusRes = RetrofitProvider.service.getImageJobStatus(authHeader, jobId)
                if (!statusRes.isSuccessful && statusRes.code() == 404) {
                    statusRes = RetrofitProvider.service.getImageJobStatusLegacy(authHeader, jobId)
                }
            } catch (e: Exception) {
                android.util.Log.e("VIDLY_IMAGE_TRACE", "TRACE_POLL_NETWORK_ERROR attempt=$attempt msg=${e.message}")
            }

            // A non-2xx status, including a legacy 404, is treated like a still-running job and
            // retried.
            if (statusRes != null && statusRes.isSuccessful) {
                val bodyText = statusRes.body()?.string() ?: ""
                // The body is not trimmed here, so it must start with { and end with } exactly to
                // be examined. Any other body simply waits for the next attempt.
                if (bodyText.startsWith("{") && bodyText.endsWith("}")) {
                    val statusJson = JsonParser.parseString(bodyText).asJsonObject
                    val status = if (statusJson.has("status") && !statusJson.get("status").isJsonNull) {
                        statusJson.get("status").asString
                    } else "UNKNOWN"

                    android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_POLL_STATUS_RESPONSE jobId=$jobId status=$status")

                    // Status matching ignores case, and a missing or null status reads as UNKNOWN,
                    // which keeps polling.
                    if (status.equals("COMPLETED", ignoreCase = true) || status.equals("SUCCESS", ignoreCase = true)) {
                        val urlCandidate = when {
                            statusJson.has("outputUrl") && !statusJson.get("outputUrl").isJsonNull -> statusJson.get("outputUrl").asString
                            statusJson.has("url") && !statusJson.get("url").isJsonNull -> statusJson.get("url").asString
                            statusJson.has("imageUrl") && !statusJson.get("imageUrl").isJsonNull -> statusJson.get("imageUrl").asString
                            statusJson.has("image_url") && !statusJson.get("image_url").isJsonNull -> statusJson.get("image_url").asString
                            statusJson.has("image") && statusJson.get("image").isJsonObject -> {
                                val imgObj = statusJson.getAsJsonObject("image")
                                if (imgObj.has("url") && !imgObj.get("url").isJsonNull) imgObj.get("url").asString else null
                            }
                            else -> null
                        }

                        // URL fields are tried in the order outputUrl, url, imageUrl, image_url,
                        // then image.url. A completed job with none of them fails at once instead
                        // of polling on.
                        if (!urlCandidate.isNullOrBlank()) {
                            android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_IMAGE_JOB_COMPLETED downloading real outputUrl")
                            return@withContext downloadImageBytes(urlCandidate)
                        } else {
                            android.util.Log.e("VIDLY_IMAGE_TRACE", "TRACE_JOB_COMPLETED_BUT_NO_URL_FOUND")
                            throw Exception("JOB_COMPLETED_NO_OUTPUT_URL")
                        }
                    } else if (status.equals("FAILED", ignoreCase = true) || status.equals("ERROR", ignoreCase = true)) {
                        // A failed job throws the server's errorMessage when present, otherwise a
                        // fixed code.
                        val err = if (statusJson.has("errorMessage") && !statusJson.get("errorMessage").isJsonNull) {
                            statusJson.get("errorMessage").asString
                        } else "IMAGE_GENERATION_FAILED_ON_SERVER"
                        android.util.Log.e("VIDLY_IMAGE_TRACE", "TRACE_JOB_FAILED_ON_SERVER msg=$err")
                        throw Exception(err)
                    }
                }
            }
            
            delay(delayMs)
        }
        android.util.Log.e("VIDLY_IMAGE_TRACE", "TRACE_POLLING_TIMEOUT jobId=$jobId")
        // Reached only after every attempt saw a non-terminal or unreadable status.
        throw Exception("IMAGE_GENERATION_TIMEOUT")
    }

    /**
     * Returns a data URL for a reference image, or null when it cannot be read.
     */
    private fun convertUriToBase64DataUrl(context: Context, uriStr: String): String? {
        if (uriStr.startsWith("data:image")) return uriStr
        return try {
            val uri = android.net.Uri.parse(uriStr)
            val stream = if (uriStr.startsWith("content://") || uriStr.startsWith("file://")) {
                context.contentResolver.openInputStream(uri)
            } else {
                File(uriStr).inputStream()
            }
            // A null stream or zero bytes returns null, so the caller skips the reference.
            val bytes = stream?.use { it.readBytes() } ?: return null
            if (bytes.isEmpty()) return null
            val base64String = Base64.encodeToString(bytes, Base64.NO_WRAP)
            // The prefix is always image/jpeg, whatever format the bytes actually have.
            val finalStr = "data:image/jpeg;base64,$base64String"
            android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_REFERENCE_IMAGE_ENCODED size=${finalStr.length}")
            finalStr
        } catch (e: Exception) {
            android.util.Log.e("VIDLY_IMAGE_TRACE", "TRACE_REFERENCE_IMAGE_FAILED uri=$uriStr error=${e.message}")
            null
        }
    }

    private suspend fun downloadImageBytes(urlStr: String): ByteArray = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        // Absolute http or https URLs are used as they are. Relative ones are joined to BASE_URL
        // with exactly one slash, so "img/a.png" and "/img/a.png" give the same result.
        val fullUrl = if (urlStr.startsWith("http://") || urlStr.startsWith("https://")) {
            urlStr
        } else {
            NetworkConfig.BASE_URL.removeSuffix("/") + (if (urlStr.startsWith("/")) urlStr else "/$urlStr")
        }

        android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_DOWNLOADING_IMAGE_URL url=$fullUrl")
        val request = okhttp3.Request.Builder().url(fullUrl).build()
        // A new OkHttpClient performs the request without the Authorization header. use closes the
        // response on every path.
        okhttp3.OkHttpClient().newCall(request).execute().use { response ->
            val responseCode = response.code
            val contentType = response.header("Content-Type") ?: response.body?.contentType()?.toString() ?: "unknown"
            val contentLength = response.header("Content-Length") ?: response.body?.contentLength()?.toString() ?: "unknown"

            android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_DOWNLOAD_RESPONSE_CODE code=$responseCode")
            android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_DOWNLOAD_HEADERS contentType=$contentType contentLength=$contentLength")

            if (!response.isSuccessful) {
                val errBody = response.body?.string() ?: ""
                android.util.Log.e("VIDLY_IMAGE_TRACE", "TRACE_DOWNLOAD_FAILED_HTTP code=$responseCode contentType=$contentType errorPreview=${if (errBody.length > 200) errBody.take(200) + "..." else errBody}")
                throw Exception("DOWNLOAD_FAILED_HTTP_${responseCode}")
            }

            // The first 16 bytes are logged as hex so the file signature can be checked in logs.
            val bytes = response.body?.bytes() ?: throw Exception("EMPTY_DOWNLOAD_BODY")
            val hexPrefix = bytes.take(16).joinToString("") { "%02X".format(it) }
            android.util.Log.d("VIDLY_IMAGE_TRACE", "TRACE_DOWNLOAD_BYTES_RECEIVED size=${bytes.size} hexHeader=$hexPrefix")
            bytes
        }
    }

    /**
     * Extracts image bytes from the known JSON fields, falling back to the raw bytes.
     */
    private suspend fun parseImageBytesFromJson(json: JsonObject, rawBytes: ByteArray): ByteArray = withContext(Dispatchers.IO) {
        // The first matching branch wins, so the order of the fields below sets precedence.
        // Invalid base64 makes Base64.decode throw IllegalArgumentException, which the caller's
        // catch logs.
        when {
            // An image object without base64 or url returns rawBytes, even if other top-level
            // fields would match.
            json.has("image") && json.get("image").isJsonObject -> {
                val imageObj = json.getAsJsonObject("image")
                when {
                    imageObj.has("base64") && !imageObj.get("base64").isJsonNull -> {
                        val b64 = imageObj.get("base64").asString
                        Base64.decode(b64, Base64.DEFAULT)
                    }
                    imageObj.has("url") && !imageObj.get("url").isJsonNull -> {
                        val url = imageObj.get("url").asString
                        downloadImageBytes(url)
                    }
                    else -> rawBytes
                }
            }
            json.has("imageBase64") && !json.get("imageBase64").isJsonNull -> {
                val b64 = json.get("imageBase64").asString
                Base64.decode(b64, Base64.DEFAULT)
            }
            json.has("bytesBase64Encoded") && !json.get("bytesBase64Encoded").isJsonNull -> {
                val b64 = json.get("bytesBase64Encoded").asString
                Base64.decode(b64, Base64.DEFAULT)
            }
            json.has("base64") && !json.get("base64").isJsonNull -> {
                val b64 = json.get("base64").asString
                Base64.decode(b64, Base64.DEFAULT)
            }
            // data is used only when it is a primitive. An object or array under data falls
            // through to the URL fields.
            json.has("data") && json.get("data").isJsonPrimitive -> {
                val b64 = json.get("data").asString
                Base64.decode(b64, Base64.DEFAULT)
            }
            (json.has("image_url") && !json.get("image_url").isJsonNull) || (json.has("url") && !json.get("url").isJsonNull) -> {
                // image_url is preferred, and url is used when image_url is missing or null.
                val url = (json.get("image_url")?.takeIf { !it.isJsonNull } ?: json.get("url")).asString
                downloadImageBytes(url)
            }
            else -> rawBytes
        }
    }
}
