package com.example.vidly.core.repository

import android.content.Context
import com.example.vidly.core.ai.AiProvider
import com.example.vidly.core.api.KieApi
import com.example.vidly.core.api.KieTaskResponse
import com.example.vidly.core.generation.KieApiConfig
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.generation.Generator
import com.example.vidly.core.generation.ImageGenerator
import com.example.vidly.core.generation.MusicGenerator
import com.example.vidly.core.generation.VideoGenerator
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.model.GenerationResult
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.translator.PromptTranslator
import com.example.vidly.ui.dashboard.video.tools.ViralEffectTemplate
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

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

    /**
     * A viral effect on the shared video chain: GENERATING, then SUCCESS (ref = the effect's id) or
     * FAILED with the chain's message.
     */
    fun generateViralEffect(effectTemplate: ViralEffectTemplate, imageUri: String?): Flow<GenerationState> = flow {
        emit(GenerationState.GENERATING)
        val result = try {
            generate(
                GenerationRequest(
                    type = GenerationType.VIDEO,
                    prompt = "Viral effect: ${effectTemplate.title} - ${effectTemplate.description}",
                    quality = GenerationQuality.PRO,
                    videoType = "viral_effects",
                    duration = effectTemplate.duration,
                    aspectRatio = "9:16",
                    resolution = "720p",
                    model = effectTemplate.model,
                    referenceImage = imageUri
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            GenerationResult(success = false, fileUrl = null, message = e.message ?: "VIDEO_FAILED")
        }
        val fileUrl = result.fileUrl
        emit(
            if (result.success && !fileUrl.isNullOrBlank()) GenerationState.SUCCESS(fileUrl, ref = effectTemplate.id)
            else GenerationState.FAILED(result.message)
        )
    }

    /**
     * Cinema studio's hero frame through the image chain; the saved picture, or throws with the
     * chain's message. testMode is carried for the caller; the chain has no test mode.
     */
    suspend fun generateImage(prompt: String, testMode: Boolean): List<File> =
        generate(GenerationRequest(type = GenerationType.IMAGE, prompt = prompt, quality = GenerationQuality.ULTRA)).savedFiles()

    /**
     * Cinema studio's final render through the video chain at its render settings
     * (kling-v3-turbo, 1080p, 8 s), from the reference image when there is one; the saved video,
     * or throws with the chain's message. onProgress gets 1 when the video is saved.
     */
    suspend fun generateVideo(
        prompt: String,
        referenceImagePath: String?,
        testMode: Boolean,
        onProgress: (Float) -> Unit
    ): List<File> {
        val files = generate(
            GenerationRequest(
                type = GenerationType.VIDEO,
                prompt = prompt,
                quality = GenerationQuality.ULTRA,
                duration = "8",
                resolution = "1080p",
                model = "kling-v3-turbo",
                referenceImage = referenceImagePath
            )
        ).savedFiles()
        onProgress(1f)
        return files
    }

    private val kieApi: KieApi by lazy {
        Retrofit.Builder().baseUrl(KieApiConfig.BASE_URL).addConverterFactory(GsonConverterFactory.create())
            .build().create(KieApi::class.java)
    }

    /** Starts a job at the task API (video edit); data.taskId names it. */
    suspend fun createTask(model: String, callbackUrl: String, input: Map<String, Any>): KieTaskResponse =
        kieApi.createTask("Bearer ${KieApiConfig.API_KEY}", mapOf("model" to model, "callBackUrl" to callbackUrl, "input" to input))

    /** The task's record at the task API: data.state, and the result once it is "success". */
    suspend fun getTaskStatus(taskId: String): KieTaskResponse =
        kieApi.recordInfo("Bearer ${KieApiConfig.API_KEY}", taskId)

    /**
     * The request on the shared chain as a Result: the saved file's path and who made it, or a
     * failure with the chain's message.
     */
    suspend fun generateMedia(request: GenerationRequest): Result<GeneratedMedia> =
        runCatching { GeneratedMedia(generate(request).savedFiles().first().path, "Vidly AI") }

    private fun GenerationResult.savedFiles(): List<File> {
        val path = fileUrl
        if (!success || path.isNullOrBlank()) throw Exception(message)
        return listOf(File(path))
    }
}

/** A finished generation: the saved file's path and the provider that made it. */
data class GeneratedMedia(val uri: String, val provider: String)
