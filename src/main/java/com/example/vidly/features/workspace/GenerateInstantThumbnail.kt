/*
 * Builds a small Base64 JPEG preview from a content URI, or returns null when the MIME type is
 * null or is neither image nor video. Images are decoded from the content resolver's stream, and
 * videos are read with MediaMetadataRetriever. The bitmap is scaled so its longer side is 120
 * pixels, compressed at quality 60 and encoded without line breaks. Any exception along the way
 * also yields null.
 */
package com.example.vidly.features.workspace

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream

internal suspend fun generateInstantThumbnail(
    mimeType: String?,
    appContext: Context?,
    uri: Uri
): String? {
    if (mimeType == null) return null
    return try {
        val bitmap = when {
            mimeType.startsWith("image") -> {
                appContext?.contentResolver?.openInputStream(uri)?.use {
                    BitmapFactory.decodeStream(it)
                }
            }
            mimeType.startsWith("video") -> {
                // Frame at one second into the video
                MediaMetadataRetriever().run {
                    try {
                        setDataSource(appContext, uri)
                        // The time is in microseconds; a null frame falls through to the elvis and
                        // returns null.
                        getFrameAtTime(1000000)
                    } finally {
                        // Release sits in finally so the retriever is freed even when
                        // setDataSource throws.
                        release()
                    }
                }
            }
            else -> null
        } ?: return null

        val maxSize = 120f
        // A 1920x1080 frame gives a ratio of 0.0625 and a 120x67 bitmap, since 67.5 truncates to
        // 67; smaller sources are scaled up.
        val ratio = maxSize / maxOf(bitmap.width, bitmap.height)
        val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)

        val outputStream = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 60, outputStream)
        Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    } catch (_: Exception) {
        null
    }
}
