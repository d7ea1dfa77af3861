/*
 * Sends a text prompt to the Lyria service and saves the returned audio as a .wav file in app
 * storage. The prompt becomes the single text part of a single content entry. The audio arrives
 * base64 encoded in the first prediction, is decoded, and is written to a timestamped file.
 * Failures are thrown with a code-based or fixed message, leaving the caller to convert them into
 * a result.
 */
package com.example.vidly.core.generation

import android.content.Context
import android.util.Base64

import com.example.vidly.core.api.GeminiMusicRequest
import com.example.vidly.core.api.LyriaClient
import com.example.vidly.core.api.MusicContent
import com.example.vidly.core.api.MusicPart
import com.example.vidly.core.storage.VidlyStorageManager

import java.io.File

class LyriaMusicEngine : MusicEngine {

    override suspend fun createMusic(
        context: Context,
        prompt: String
    ): File {
        println("===== LYRIA MUSIC START =====")
        println("LYRIA PROMPT = $prompt")

        val request = GeminiMusicRequest(
            contents = listOf(
                MusicContent(
                    parts = listOf(
                        MusicPart(text = prompt)
                    )
                )
            )
        )

        val response = LyriaClient.service.generateMusic(
            request = request
        )

        println("LYRIA CODE = ${response.code()}")
        // The error body is read before the success check; on a successful response it is null, so
        // this prints null.
        println("LYRIA ERROR = ${response.errorBody()?.string()}")

        if (!response.isSuccessful) {
            throw Exception("LYRIA_ERROR_${response.code()}")
        }

        val body = response.body()
        
        // Only the first prediction is used, and a null body, an empty list or a missing field all
        // end in NO_MUSIC_RETURNED.
        val base64Audio = body?.predictions?.firstOrNull()?.bytesBase64Encoded
            ?: throw Exception("NO_MUSIC_RETURNED")

        // android.util.Base64 throws IllegalArgumentException on malformed input, which reaches
        // the caller unchanged.
        val audioBytes = Base64.decode(
            base64Audio,
            Base64.DEFAULT
        )

        val storage = VidlyStorageManager(context)

        val file = storage.createMusicFile(
            "lyria_${System.currentTimeMillis()}.wav"
        )

        file.outputStream().use {
            it.write(audioBytes)
        }

        println("LYRIA FILE = ${file.absolutePath}")

        return file
    }
}
