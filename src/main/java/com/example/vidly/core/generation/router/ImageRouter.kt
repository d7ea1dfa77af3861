/*
 * Sends image generation to one fixed model name and a new VidlyImageEngine on each call, whatever
 * quality or plan is passed.
 */
package com.example.vidly.core.generation.router

import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.ImageEngine
import com.example.vidly.core.generation.VidlyImageEngine

class ImageRouter {
    fun selectModel(quality: GenerationQuality, plan: String): String {
        return "vidly_image"
    }

    fun selectEngine(quality: GenerationQuality, plan: String): ImageEngine {
        return VidlyImageEngine()
    }
}
