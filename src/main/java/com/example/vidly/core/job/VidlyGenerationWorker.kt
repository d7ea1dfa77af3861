/*
 * A WorkManager job that reads a prompt and a media type from its input data and sends one request
 * through AIRepository. It reports the outcome with a notification and a WorkManager result.
 */
package com.example.vidly.core.job

import android.content.Context
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.example.vidly.core.notification.VidlyNotificationManager
import com.example.vidly.core.provider.AIRepository
import com.example.vidly.core.provider.AIRequest
import com.example.vidly.core.provider.MediaType

class VidlyGenerationWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    private val notificationManager = VidlyNotificationManager(context)
    private val aiRepository = AIRepository(context)

    override suspend fun doWork(): Result {
        // A missing prompt ends the work for good, with no retry.
        val prompt = inputData.getString("prompt") ?: return Result.failure()
        val mediaTypeString = inputData.getString("mediaType") ?: "IMAGE"
        // valueOf throws for any name that does not exactly match an enum constant, so such names
        // fall back to IMAGE.
        val mediaType = try {
            MediaType.valueOf(mediaTypeString)
        } catch (e: Exception) {
            MediaType.IMAGE
        }

        Log.d("VIDLY_WORKER", "Starting background AI job for prompt: ${prompt.take(30)}")

        val request = AIRequest(prompt, mediaType)
        val response = aiRepository.submitRequest(request)

        // On failure, Result.retry asks WorkManager to run the work again later, so the failure
        // notification can appear again on each attempt.
        return if (response.success && response.fileUrl != null) {
            notificationManager.showGenerationCompletedNotification(prompt.take(20), mediaType.name)
            Result.success()
        } else {
            notificationManager.showGenerationFailedNotification(prompt.take(20), response.errorMessage ?: "BACKGROUND_JOB_FAILED")
            Result.retry()
        }
    }
}
