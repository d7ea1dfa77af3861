/*
 * Runs one image request end to end. It first registers the request with the usage manager and
 * returns INSUFFICIENT_CREDITS if that is refused. Otherwise it asks the router for a model and an
 * engine, both chosen from the request's plan and quality, and lets the engine produce a temporary
 * image. That image is then copied into app storage under a timestamped name. Outcomes come back
 * as a GenerationResult instead of being thrown, except coroutine cancellation, which propagates.
 */
package com.example.vidly.core.generation

import android.content.Context
import android.util.Log

import com.example.vidly.core.generation.router.ImageRouter
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.model.GenerationResult
import com.example.vidly.core.storage.VidlyStorageManager
import com.example.vidly.core.usage.UsageManager
import kotlinx.coroutines.CancellationException

class ImageGenerator(
    private val context: Context
) : Generator {

    private val storageManager = VidlyStorageManager(context)
    private val imageRouter = ImageRouter()
    private val usageManager = UsageManager(context)

    override suspend fun generate(request: GenerationRequest): GenerationResult {
        Log.d("VIDLY_IMAGE_TRACE", "TRACE_1_IMAGE_GENERATOR_STARTED")
        println("===== IMAGE GENERATOR START =====")
        println("IMAGE GENERATION REQUEST = $request")
        
        // The credit check sits before the try block, so a refusal returns early and the router
        // and engine are never reached.
        val canStart = usageManager.registerRequest(request, "IMAGE_ROUTER")
        println("CREDIT ACCEPTED = $canStart")
        
        if (!canStart) {
            println("IMAGE STOPPED CREDIT")
            return GenerationResult(
                success = false,
                message = "INSUFFICIENT_CREDITS"
            )
        }

        return try {
            println("GOING TO IMAGE ROUTER")

            // The selected model is only logged here; the work itself is done by the engine
            // returned from selectEngine for the same plan and quality.
            val selectedModel = imageRouter.selectModel(
                plan = request.plan,
                quality = request.quality
            )
            Log.d("VIDLY_IMAGE_TRACE", "TRACE_MODEL_SELECTED model=$selectedModel")
            println("IMAGE MODEL SELECTED = $selectedModel")

            val engine = imageRouter.selectEngine(
                plan = request.plan,
                quality = request.quality
            )
            Log.d("VIDLY_IMAGE_TRACE", "TRACE_ENGINE_SELECTED engine=${engine::class.simpleName}")
            println("IMAGE ENGINE SELECTED = ${engine::class.simpleName}")

            println("CALL IMAGE ENGINE")
            Log.d("VIDLY_IMAGE_TRACE", "TRACE_CALLING_ENGINE_CREATE_IMAGE")
            
            val tempImageFile = engine.createImage(
                context = context,
                request = request
            )

            Log.d("VIDLY_IMAGE_TRACE", "TRACE_2_ENGINE_RETURNED path=${tempImageFile.absolutePath} exists=${tempImageFile.exists()} size=${tempImageFile.length()}")
            println("IMAGE GENERATED PATH = ${tempImageFile.absolutePath}")

            // The name embeds the current time in milliseconds, and overwrite = true lets the copy
            // succeed even if a file with that name already exists.
            val finalFile = storageManager.createImageFile(
                "image_${System.currentTimeMillis()}.png"
            )
            // copyTo copies rather than moves, so the engine's temporary file stays where the
            // engine left it.
            tempImageFile.copyTo(finalFile, overwrite = true)

            Log.d("VIDLY_IMAGE_TRACE", "TRACE_3_FINAL_FILE path=${finalFile.absolutePath} exists=${finalFile.exists()} size=${finalFile.length()}")
            println("IMAGE SAVED PATH = ${finalFile.absolutePath}")

            println("===== IMAGE GENERATOR SUCCESS =====")

            GenerationResult(
                success = true,
                message = "IMAGE_CREATED",
                fileUrl = finalFile.absolutePath
            )
        } catch (e: CancellationException) {
            // CancellationException is a subclass of Exception, so without this rethrow the branch
            // below would turn a cancelled coroutine into an ordinary failure result.
            throw e
        } catch (e: Exception) {
            println("===== IMAGE GENERATOR FAILED =====")
            println("IMAGE ERROR = ${e.message}")
            e.printStackTrace()

            // The exception's message becomes the result message; IMAGE_FAILED is used only when
            // that message is null.
            GenerationResult(
                success = false,
                message = e.message ?: "IMAGE_FAILED"
            )
        }
    }
}
