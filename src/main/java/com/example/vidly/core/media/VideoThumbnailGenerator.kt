/*
 * Grabs a frame near the start of a video and writes it as a JPEG beside the video, returning the
 * JPEG's absolute path, or null when no frame is decoded. The retriever is released before the
 * bitmap is written, and any exception along the way is printed and turned into null.
 */
package com.example.vidly.core.media

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.File
import java.io.FileOutputStream

object VideoThumbnailGenerator {

    fun createThumbnail(
        context: Context,
        videoPath: String
    ): String? {

        return try {

            val retriever = MediaMetadataRetriever()

            val bitmap = try {
                retriever.setDataSource(videoPath)

                // Time 0 with OPTION_CLOSEST_SYNC takes the sync frame closest to the start, which
                // may not be the frame exactly at 0.
                retriever.getFrameAtTime(
                    0,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                )
            } finally {
                // Released in finally so the retriever is freed even when setDataSource throws;
                // the bitmap has already been taken by then.
                retriever.release()
            }

            if (bitmap == null) return null

            val videoFile = File(videoPath)

            // For /x/clip.mp4 this is /x/clip_thumb.jpg, and an existing file with that name is
            // overwritten.
            val thumbFile = File(
                videoFile.parent,
                videoFile.nameWithoutExtension + "_thumb.jpg"
            )

            FileOutputStream(thumbFile).use {
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    90,
                    it
                )
            }

            thumbFile.absolutePath

        } catch (e: Exception) {

            e.printStackTrace()
            null
        }
    }
}
