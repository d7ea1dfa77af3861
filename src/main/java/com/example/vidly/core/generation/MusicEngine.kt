/*
 * Contract for engines that turn a text prompt into an audio file.
 */
package com.example.vidly.core.generation

import android.content.Context

import java.io.File

interface MusicEngine {
    suspend fun createMusic(
        context: Context,
        prompt: String
    ): File
}
