/*
 * Downloads a video from a URL into a Vidly folder under the app's external Movies directory and
 * returns the saved file's absolute path, or null on any failure. The work runs on the IO
 * dispatcher. It checks the HTTP status and content type, streams the body into a ".part" file,
 * compares the byte count with Content-Length, then renames the part file to ".mp4". The finally
 * block deletes the part file, deletes any final file when success was not set, and disconnects.
 */
package com.example.vidly.core.media

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object VideoDownloader {
    suspend fun download(context: Context, videoUrl: String): String? = withContext(Dispatchers.IO) {
        Log.d("VIDLY_VIDEO_TRACE", "DOWNLOAD_START url=$videoUrl")

        var tempFile: File? = null
        var finalFile: File? = null
        var connection: HttpURLConnection? = null
        var success = false
        try {
            val baseDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            if (baseDir == null) {
                Log.e("VIDLY_VIDEO_TRACE", "EXTERNAL_FILES_DIR_NULL")
                return@withContext null
            }

            val dir = File(baseDir, "Vidly")
            if (!dir.exists()) {
                // mkdirs returns false if the directory already exists, for example when it was
                // created concurrently, so exists() is checked again before giving up.
                val created = dir.mkdirs() || dir.exists()
                if (!created) {
                    Log.e("VIDLY_VIDEO_TRACE", "DIRECTORY_CREATION_FAILED path=${dir.absolutePath}")
                    return@withContext null
                } else {
                    Log.d("VIDLY_VIDEO_TRACE", "Directory created: path=${dir.absolutePath}")
                }
            }

            // Both names share one timestamp, so the part file and its final file pair up, for
            // example vidly_1700.part and vidly_1700.mp4.
            val timestamp = System.currentTimeMillis()
            tempFile = File(dir, "vidly_${timestamp}.part")
            finalFile = File(dir, "vidly_${timestamp}.mp4")

            val url = URL(videoUrl)
            val urlConnection = url.openConnection()
            // Schemes such as file: open a connection type other than HttpURLConnection and are
            // rejected here; https passes because its connection type is a subclass.
            if (urlConnection !is HttpURLConnection) {
                Log.e("VIDLY_VIDEO_TRACE", "NOT_HTTP_CONNECTION")
                return@withContext null
            }
            connection = urlConnection

            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            connection.instanceFollowRedirects = true
            connection.connect()

            val responseCode = connection.responseCode
            val responseMessage = connection.responseMessage
            val contentType = connection.contentType
            // contentLengthLong is -1 when the header is missing, which turns off the byte-count
            // check below.
            val contentLength = connection.contentLengthLong

            Log.d(
                "VIDLY_VIDEO_TRACE",
                "HTTP_RESPONSE code=$responseCode msg=$responseMessage contentType=$contentType contentLength=$contentLength"
            )

            // Status/HTTP validation first.
            if (responseCode !in 200..299) {
                Log.e("VIDLY_VIDEO_TRACE", "HTTP_ERROR_CODE code=$responseCode msg=$responseMessage")
                return@withContext null
            }

            // Content type validation.
            if (!contentType.isNullOrBlank()) {
                // A missing or blank Content-Type is accepted. Otherwise "Video/MP4 " normalizes
                // to "video/mp4" and passes, while "text/html" is rejected.
                val normalized = contentType.lowercase(Locale.ROOT).trim()
                val isVideoLike = normalized.startsWith("video/") || normalized == "application/octet-stream"
                if (!isVideoLike) {
                    Log.e("VIDLY_VIDEO_TRACE", "NON_VIDEO_CONTENT_TYPE contentType=$contentType")
                    return@withContext null
                }
            }

            connection.inputStream.use { input ->
                FileOutputStream(tempFile).use { output ->
                    val buffer = ByteArray(8192)
                    var totalBytes = 0L
                    while (true) {
                        val read = input.read(buffer)
                        // read returns -1 at end of stream, which ends the loop.
                        if (read <= 0) break
                        output.write(buffer, 0, read)
                        totalBytes += read
                    }
                    output.flush()

                    // Optional byte count validation if Content-Length is known.
                    if (contentLength > 0 && totalBytes != contentLength) {
                        // For example, if the header says 1000 bytes but only 900 arrive, the
                        // method returns null and finally deletes the partial part file.
                        Log.e(
                            "VIDLY_VIDEO_TRACE",
                            "INCOMPLETE_BYTES_DOWNLOADED totalBytes=$totalBytes expected=$contentLength"
                        )
                        // Returning from inside use closes both streams first, so the part file is
                        // closed before finally deletes it.
                        return@withContext null
                    }
                }
            }

            // This catches a zero-byte body, which passes the count check when Content-Length is 0
            // or unknown.
            if (!tempFile.exists() || tempFile.length() <= 0L) {
                Log.e("VIDLY_VIDEO_TRACE", "PART_FILE_EMPTY_OR_MISSING")
                return@withContext null
            }

            // After a successful rename the part file no longer exists, so the cleanup in finally
            // finds nothing to delete.
            val renamed = tempFile.renameTo(finalFile)
            if (!renamed || !finalFile.exists()) {
                Log.e("VIDLY_VIDEO_TRACE", "RENAME_FAILED from=${tempFile.absolutePath} to=${finalFile.absolutePath}")
                return@withContext null
            }

            // success is set only after the rename, so only this path keeps finalFile.
            success = true
            Log.d(
                "VIDLY_VIDEO_TRACE",
                "DOWNLOAD_SUCCESS file=${finalFile.absolutePath} size=${finalFile.length()} bytes"
            )
            return@withContext finalFile.absolutePath
        } catch (e: Exception) {
            // Malformed URLs, timeouts and IO errors all end here and return null.
            Log.e("VIDLY_VIDEO_TRACE", "VIDEO DOWNLOAD EXCEPTION: ${e.message}", e)
            return@withContext null
        } finally {
            if (!success && finalFile != null) {
                if (finalFile.exists()) {
                    val finalDeleted = finalFile.delete()
                    Log.d(
                        "VIDLY_VIDEO_TRACE",
                        "CLEANUP_FINAL_FILE_ON_FAILURE deleted=$finalDeleted path=${finalFile.absolutePath}"
                    )
                }
            }

            if (tempFile != null && tempFile.exists()) {
                val tempDeleted = tempFile.delete()
                Log.d(
                    "VIDLY_VIDEO_TRACE",
                    "CLEANUP_PART_FILE deleted=$tempDeleted path=${tempFile.absolutePath}"
                )
            }

            // connection is null if failure came before it was assigned.
            connection?.disconnect()
        }
    }
}
