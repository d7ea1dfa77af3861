/*
 * Routes a user prompt either to one media generation request (video, image or audio) or to a text
 * chat reply, and wraps the outcome in an OrchestratorResult. processUserRequest combines the
 * engine's intent analysis, keyword checks on the lowercased prompt, an optional reference image
 * and the force flags to pick a target. It then builds a GenerationRequest with fixed settings for
 * that target and hands it to the repository. The single VidlyAiProvider instance is shared by the
 * repository and by handleFreeTextChat. handleIntent sits on top, turning a chat input and a model
 * reply into the final text.
 */
package com.example.vidly.core.orchestrator

import android.content.Context
import com.example.vidly.core.ai.AiIntent
import com.example.vidly.core.ai.AiMessage
import com.example.vidly.core.ai.VidlyAIEngine
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.generation.MusicPromptOptimizer
import com.example.vidly.core.generation.VideoAudioPromptOptimizer
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class VidlyAiOrchestrator(private val context: Context) {
    /**
     * Created once per orchestrator and passed into the repository, so generation and chat go
     * through the same provider.
     */
    private val aiProvider = VidlyAiProvider()
    internal val repository = GenerationRepository(context, aiProvider)
    internal val aiEngine = VidlyAIEngine()

    /**
     * The whole body runs on Dispatchers.IO. A media target yields a media result, which carries
     * either a localFilePath on success or an errorMessage on failure. Otherwise a text result is
     * returned, and cancellation is never turned into a result.
     */
    suspend fun processUserRequest(
        prompt: String,
        history: List<AiMessage> = emptyList(),
        referenceImage: String? = null,
        forceVideo: Boolean = false,
        forceImage: Boolean = false,
        forceMusic: Boolean = false
    ): OrchestratorResult = withContext(Dispatchers.IO) {
        val text = prompt.trim()
        val lower = text.lowercase(Locale.ROOT)

        // Intent Analysis
        val intent = aiEngine.analyze(text)
        
        // Any pressed button switches off text-based detection: each final flag then just mirrors
        // its own force flag. Several flags can be true at once, and the when below then takes
        // video first, then image, then music.
        val hasAnyForce = forceVideo || forceImage || forceMusic
        
        // Detect features regardless of forcing
        val isAnimate = lower.contains("انیمیشن")
        val isVibe = lower.contains("تبدیل")
        val isExplicitVideo = lower.contains("ویدیو") || lower.contains("فیلم") || lower.contains("کلیپ") || lower.contains("متحرک") || lower.contains("زنده کن") || lower.contains("حرکت بده")
        val isExplicitPhoto = lower.contains("عکس") || lower.contains("تصویر") || lower.contains("پوستر")
        val isExplicitAudio = lower.contains("موزیک") || lower.contains("موسیقی") || lower.contains("آهنگ") || lower.contains("صدا")

        val isCreativeTask = lower.contains("بساز") || lower.contains("تولید") || lower.contains("خلق") ||
                lower.contains("درست کن") || lower.contains("ایجاد") || lower.contains("تبدیل") ||
                lower.contains("رندر") || lower.contains("طراحی") || lower.contains("متحرک") ||
                lower.contains("زنده") || lower.contains("حرکت")

        // FINAL LOGIC: Manual buttons OR detected text features
        val finalWantVideo = if (hasAnyForce) forceVideo else (
            intent == AiIntent.VIDEO || isExplicitVideo || (!referenceImage.isNullOrBlank() && (isAnimate || isVibe))
        )
        
        // Without buttons the targets are exclusive and video wins. For example, a prompt holding
        // both a video keyword and a photo keyword yields video only, and music is chosen only
        // when neither video nor image was.
        val finalWantImage = if (hasAnyForce) forceImage else (
            !finalWantVideo && (intent == AiIntent.IMAGE || isExplicitPhoto)
        )
        
        val finalWantMusic = if (hasAnyForce) forceMusic else (
            !finalWantVideo && !finalWantImage && (intent == AiIntent.MUSIC || isExplicitAudio)
        )

        // If it's not a creative task and no buttons pressed, just chat
        if (!hasAnyForce && !isCreativeTask && intent == AiIntent.GENERAL && referenceImage.isNullOrBlank()) {
            // Reached only with no button, no creative keyword, a GENERAL intent and no reference
            // image. For example, a GENERAL-intent prompt with only a photo keyword sets
            // finalWantImage but still ends here as chat.
            return@withContext handleFreeTextChat(text, history)
        }

        try {
            when {
                finalWantVideo -> {
                    val optimized = VideoAudioPromptOptimizer().optimize(text, language = "fa")
                    // A non-blank reference image turns the request into image-to-video, and
                    // videoType follows the same check.
                    val generationType = if (!referenceImage.isNullOrBlank()) GenerationType.IMAGE_TO_VIDEO else GenerationType.VIDEO
                    val request = GenerationRequest(
                        type = generationType,
                        prompt = optimized,
                        quality = GenerationQuality.PRO,
                        videoType = if (!referenceImage.isNullOrBlank()) "image_to_video" else "text_to_video",
                        duration = "8",
                        aspectRatio = "9:16",
                        resolution = "720p",
                        model = "vidly-video-1",
                        referenceImage = referenceImage
                    )
                    val result = repository.generate(request)
                    // A success flag without a file URL is still treated as a failure.
                    if (result.success && !result.fileUrl.isNullOrBlank()) {
                        OrchestratorResult(isMediaGeneration = true, mediaType = "VIDEO", localFilePath = result.fileUrl, isSuccess = true)
                    } else {
                        // Here `isMediaGeneration` stays true because it marks a media bucket
                        // rather than the outcome. `isSuccess` carries whether generation worked,
                        // and text replies always use `isMediaGeneration = false`.
                        OrchestratorResult(isMediaGeneration = true, mediaType = "VIDEO", isSuccess = false, errorMessage = result.message ?: "VIDEO_GENERATION_FAILED")
                    }
                }
                finalWantImage -> {
                    // Unlike the video and music branches, the image prompt is the trimmed text
                    // with no optimizer pass.
                    val request = GenerationRequest(
                        type = GenerationType.IMAGE,
                        prompt = text,
                        quality = GenerationQuality.PRO,
                        style = "Realistic",
                        aspectRatio = "16:9",
                        model = "واقعی",
                        referenceImage = referenceImage
                    )
                    val result = repository.generate(request)
                    if (result.success && !result.fileUrl.isNullOrBlank()) {
                        OrchestratorResult(isMediaGeneration = true, mediaType = "IMAGE", localFilePath = result.fileUrl, isSuccess = true)
                    } else {
                        OrchestratorResult(isMediaGeneration = true, mediaType = "IMAGE", isSuccess = false, errorMessage = result.message ?: "IMAGE_GENERATION_FAILED")
                    }
                }
                finalWantMusic -> {
                    val optimized = MusicPromptOptimizer().optimize(text, "music", language = "fa")
                    // The music request carries no quality, aspect ratio or reference image, so a
                    // supplied reference image is not forwarded.
                    val request = GenerationRequest(
                        type = GenerationType.AUDIO,
                        prompt = optimized,
                        style = "tts",
                        model = "lyria-3-clip-preview",
                        duration = "30"
                    )
                    val result = repository.generate(request)
                    if (result.success && !result.fileUrl.isNullOrBlank()) {
                        OrchestratorResult(isMediaGeneration = true, mediaType = "AUDIO", localFilePath = result.fileUrl, isSuccess = true)
                    } else {
                        OrchestratorResult(isMediaGeneration = true, mediaType = "AUDIO", isSuccess = false, errorMessage = result.message ?: "AUDIO_GENERATION_FAILED")
                    }
                }
                else -> handleFreeTextChat(text, history)
            }
        } catch (e: CancellationException) {
            // Rethrown first because CancellationException is an Exception; otherwise the general
            // catch below would report a cancelled coroutine as a failed generation.
            throw e
        } catch (e: Exception) {
            // The error keeps the media bucket chosen by the flags, so callers see a media failure
            // rather than a chat error.
            val bucket = when {
                finalWantImage -> "IMAGE"
                finalWantVideo -> "VIDEO"
                finalWantMusic -> "AUDIO"
                else -> null
            }
            if (bucket != null) {
                OrchestratorResult(isMediaGeneration = true, mediaType = bucket, isSuccess = false, errorMessage = e.message ?: "${bucket}_EXECUTION_ERROR")
            } else {
                OrchestratorResult(isMediaGeneration = false, mediaType = "TEXT", isSuccess = false, errorMessage = e.message ?: "CHAT_TEXT_ERROR")
            }
        }
    }

    /**
     * The AI chat's final text for one message: a media request in the input is carried out and
     * reported; anything else keeps the language model's reply.
     */
    suspend fun handleIntent(input: String, response: String): String {
        // GENERAL input returns the model's reply unchanged. Otherwise processUserRequest runs
        // with no history, reference image or force flags, and it repeats the intent analysis
        // inside.
        if (aiEngine.analyze(input) == AiIntent.GENERAL) return response
        val result = processUserRequest(input)
        return when {
            // A text result without textReply, such as a failed chat, falls back to the original
            // response.
            !result.isMediaGeneration -> result.textReply ?: response
            result.isSuccess -> "فایل ساخته شد: ${result.localFilePath}"
            else -> "ساخت فایل انجام نشد: ${result.errorMessage}"
        }
    }

    /**
     * Errors become a failed TEXT result, except cancellation, which propagates.
     */
    internal suspend fun handleFreeTextChat(prompt: String, history: List<AiMessage>): OrchestratorResult {
        return try {
            val buffer = StringBuilder()
            aiProvider.askStream(prompt, history).collect {
                buffer.append(it)
            }
            // If the stream yields nothing or only whitespace, one non-streaming ask call is made
            // with the same prompt and history.
            val finalResponse = buffer.toString().ifBlank {
                aiProvider.ask(prompt, history)
            }
            OrchestratorResult(isMediaGeneration = false, mediaType = "TEXT", textReply = finalResponse, isSuccess = true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            OrchestratorResult(isMediaGeneration = false, mediaType = "TEXT", isSuccess = false, errorMessage = e.message ?: "CHAT_TEXT_ERROR")
        }
    }
}
