package com.example.vidly.core.repository

import android.content.Context
import com.example.vidly.core.ai.AiProvider
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.generation.Generator
import com.example.vidly.core.generation.ImageGenerator
import com.example.vidly.core.generation.MusicGenerator
import com.example.vidly.core.generation.VideoGenerator
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.model.GenerationResult
import com.example.vidly.core.translator.PromptTranslator

class GenerationRepository(
    context: Context,
    private val aiProvider: AiProvider
) {

    private val promptTranslator =
        PromptTranslator(aiProvider)

    /**
     * Each generator is created once per repository and reused for every request.
     */
    private val musicGenerator: Generator =
        MusicGenerator(context)

    private val videoGenerator: Generator =
        VideoGenerator(context)

    private val imageGenerator: Generator =
        ImageGenerator(context)

    suspend fun generate(
        request: GenerationRequest
    ): GenerationResult {

        println(
            "GENERATE REQUEST = $request"
        )

        // Translation runs before routing, so every generator receives the translated prompt; if
        // it throws, no generator is called.
        val translatedPrompt =
            promptTranslator.translate(
                request.prompt
            )

        // Only the prompt is replaced; type and every other field carry over unchanged.
        val translatedRequest =
            request.copy(
                prompt = translatedPrompt
            )

        println(
            "TRANSLATED REQUEST = " +
                    translatedRequest
        )

        // Routing has no else branch, so a new GenerationType value must be handled here before
        // this compiles.
        return when (request.type) {

            GenerationType.MUSIC,
            GenerationType.AUDIO -> {

                println(
                    "CALL MUSIC GENERATOR"
                )

                musicGenerator.generate(
                    translatedRequest
                )
            }

            GenerationType.VIDEO,
            GenerationType.IMAGE_TO_VIDEO -> {

                println(
                    "CALL VIDEO GENERATOR"
                )

                videoGenerator.generate(
                    translatedRequest
                )
            }

            GenerationType.IMAGE,
            GenerationType.IMAGE_EDIT -> {

                println(
                    "CALL IMAGE GENERATOR"
                )

                imageGenerator.generate(
                    translatedRequest
                )
            }
        }
    }
}
