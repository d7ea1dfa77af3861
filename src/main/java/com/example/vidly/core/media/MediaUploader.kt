/*
 * Reads a whole media source (a content or file URI, or a plain path) on the IO dispatcher and
 * returns it as a Base64 data URL in an UploadResult. Progress is reported at fixed steps of 20,
 * 50, 80 and 100. Exceptions are caught and returned as a failed result.
 */
package com.example.vidly.core.media

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Reads a media file and turns it into a Base64 data URL.
class MediaUploader(private val context: Context) {

    /**
     * onProgress runs inside withContext, so it is called on an IO thread.
     */
    suspend fun uploadAndCompressMedia(
        uriString: String,
        onProgress: (Int) -> Unit = {}
    ): UploadResult = withContext(Dispatchers.IO) {
        try {
            onProgress(20)
            val uri = Uri.parse(uriString)
            
            // Try reading stream
            val inputStream: InputStream? = if (uriString.startsWith("content://") || uriString.startsWith("file://")) {
                // A null stream here becomes INPUT_STREAM_NULL below, while a missing plain path
                // throws instead.
                context.contentResolver.openInputStream(uri)
            } else {
                // Plain file system path
                File(uriString).inputStream()
            }

            if (inputStream == null) {
                return@withContext UploadResult(false, errorMessage = "INPUT_STREAM_NULL")
            }

            onProgress(50)
            // The whole file is held in memory, and Base64 encoding adds about a third.
            val fileBytes = inputStream.use { it.readBytes() }
            
            if (fileBytes.isEmpty()) {
                return@withContext UploadResult(false, errorMessage = "EMPTY_BYTES")
            }

            onProgress(80)
            // Encode as a Base64 data URL
            val base64Str = Base64.encodeToString(fileBytes, Base64.NO_WRAP)
            // "x.png" gives image/png, and any string without ".png" gives image/jpeg.
            val mediaType = if (uriString.contains(".png")) "image/png" else "image/jpeg"
            val dataUrl = "data:$mediaType;base64,$base64Str"

            onProgress(100)
            Log.d("VIDLY_UPLOADER", "Media uploaded and converted successfully. Size: ${dataUrl.length}")
            UploadResult(
                success = true,
                base64DataUrl = dataUrl,
                progressPercentage = 100
            )
        } catch (e: Exception) {
            Log.e("VIDLY_UPLOADER", "Upload failed: ${e.message}", e)
            // A null exception message falls back to UPLOAD_FAILED.
            UploadResult(false, errorMessage = e.message ?: "UPLOAD_FAILED")
        }
    }
}
