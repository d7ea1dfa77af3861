/*
 * Turns a generation request into a saved audio file. It builds a backend request with defaults,
 * calls the music endpoint with a fallback to the audio endpoint, unwraps a JSON reply carrying a
 * URL or base64 data, and writes the bytes to a new mp3 file. createMusic reuses this path with
 * only a prompt.
 */
package com.example.vidly.core.generation

import android.content.Context
import android.util.Base64
import android.util.Log
import com.example.vidly.core.api.VidlyAudioRequest
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.network.RetrofitProvider
import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.storage.VidlyStorageManager
import com.google.gson.JsonParser
import java.io.File
import kotlin.text.Charsets
import okhttp3.OkHttpClient
import okhttp3.Request

class VidlyAudioEngine : MusicEngine {

    suspend fun createAudioWithRequest(
        context: Context,
        genRequest: GenerationRequest
    ): File {
        Log.d("VIDLY_AUDIO_TRACE", "TRACE_AUDIO_REQUEST_STARTED prompt=${genRequest.prompt.take(30)}")
        val sessionManager = SessionManager(context)
        val rawToken = sessionManager.getAccessToken()
        // Normalizes the stored token: null or blank gives null, a value already prefixed is kept,
        // and anything else gains the prefix, so "abc" becomes "Bearer abc".
        val token = when {
            rawToken.isNullOrBlank() -> null
            rawToken.startsWith("Bearer ") -> rawToken
            else -> "Bearer $rawToken"
        }

        // The same style value drives both the prompt optimizer and the request mode, and defaults
        // to "tts" when absent.
        val selectedStyle = genRequest.style ?: "tts"
        val optimizedPrompt = MusicPromptOptimizer().optimize(
            rawPrompt = genRequest.prompt,
            mode = selectedStyle,
            selectedVoice = genRequest.voiceFile,
            language = "fa"
        )
        // The optimized prompt and the raw prompt are sent side by side; a blank model counts as
        // missing, while a blank voice or duration string is sent as given.
        val request = VidlyAudioRequest(
            prompt = optimizedPrompt,
            text = genRequest.prompt,
            voice = genRequest.voiceFile ?: "Ali",
            language = "fa",
            duration = genRequest.duration ?: "30",
            model = genRequest.model?.takeIf { it.isNotBlank() } ?: "lyria-3-clip-preview",
            mode = selectedStyle,
            format = "mp3"
        )

        // Try the music endpoint first; fall back to the audio endpoint if it throws or returns 404.
        val primaryResponse = try {
            RetrofitProvider.service.generateMusic(token, request)
        } catch (_: Exception) {
            // Any exception from the music call switches to the audio endpoint; an exception
            // thrown here propagates to the caller.
            RetrofitProvider.service.generateAudio(token, request)
        }
        // Only a 404 triggers the audio endpoint; other error codes go straight to the check
        // below.
        val response = if (!primaryResponse.isSuccessful && primaryResponse.code() == 404) {
            RetrofitProvider.service.generateAudio(token, request)
        } else {
            primaryResponse
        }

        Log.d("VIDLY_AUDIO_TRACE", "VIDLY_AUDIO_RESPONSE_CODE = ${response.code()}")

        if (!response.isSuccessful) {
            throw Exception("VIDLY_AUDIO_BACKEND_ERROR_${response.code()}")
        }

        val body = response.body() ?: throw Exception("EMPTY_AUDIO_RESPONSE")
        // Reads the whole body into memory; the variable stays mutable because the JSON handling
        // may replace it.
        var audioBytes = body.bytes()

        // If the backend returns a JSON wrapper with a download URL or base64 data,
        // resolve it into the actual audio bytes before writing the file.
        var pendingUrl: String? = null
        try {
            // Only a body that trims to braces is parsed. Keys are checked in order audioUrl, url,
            // audioBase64, base64. An object with none of them is written unchanged. A failed
            // parse or decode is swallowed, so the file then holds the response text; a failed
            // download throws.
            val raw = String(audioBytes, Charsets.UTF_8).trim()
            if (raw.startsWith("{") && raw.endsWith("}")) {
                val json = JsonParser.parseString(raw).asJsonObject
                if (json.has("audioUrl") && !json.get("audioUrl").isJsonNull) {
                    val downloadUrl = json.get("audioUrl").asString
                    pendingUrl = downloadUrl
                } else if (json.has("url") && !json.get("url").isJsonNull) {
                    val downloadUrl = json.get("url").asString
                    pendingUrl = downloadUrl
                } else if (json.has("audioBase64") && !json.get("audioBase64").isJsonNull) {
                    audioBytes = Base64.decode(json.get("audioBase64").asString, Base64.DEFAULT)
                } else if (json.has("base64") && !json.get("base64").isJsonNull) {
                    audioBytes = Base64.decode(json.get("base64").asString, Base64.DEFAULT)
                }
            }
        } catch (_: Exception) {
            // Keep raw bytes if not JSON/base64 payload.
        }
        // The download runs after the try block so its errors reach the caller instead of being
        // swallowed by the catch above.
        pendingUrl?.let { audioBytes = downloadAudioBytes(it) }

        // The requested name comes from the current time in milliseconds and ends in .mp3,
        // whatever format the bytes hold.
        val outFile = VidlyStorageManager(context).createMusicFile("vidly_audio_${System.currentTimeMillis()}.mp3")
        outFile.outputStream().use { it.write(audioBytes) }
        Log.d("VIDLY_AUDIO_TRACE", "Audio File saved: ${outFile.absolutePath} size=${outFile.length()}")
        return outFile
    }

    override suspend fun createMusic(context: Context, prompt: String): File {
        // Only type and prompt are set, so style, voice, duration and model fall back to the
        // defaults above.
        return createAudioWithRequest(context, GenerationRequest(type = GenerationType.AUDIO, prompt = prompt))
    }

    private fun downloadAudioBytes(url: String): ByteArray {
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()

        // execute blocks the calling thread until the response arrives; use closes the response on
        // both return and throw.
        client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw Exception("DOWNLOAD_AUDIO_FAILED_HTTP_${resp.code}")
            val body = resp.body ?: throw Exception("EMPTY_AUDIO_DOWNLOAD_BODY")
            return body.bytes()
        }
    }
}
