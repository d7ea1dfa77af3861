/*
 * Sends music generation to one fixed model name and a new VidlyAudioEngine on each call, whatever
 * context, quality or plan is passed.
 */
package com.example.vidly.core.generation.router

import android.content.Context

import com.example.vidly.core.generation.MusicEngine
import com.example.vidly.core.generation.VidlyAudioEngine

class MusicRouter {
    fun selectModel(quality: String, plan: String): String {
        return "vidly_audio_engine"
    }

    fun selectEngine(context: Context, quality: String, plan: String): MusicEngine {
        return VidlyAudioEngine()
    }
}
