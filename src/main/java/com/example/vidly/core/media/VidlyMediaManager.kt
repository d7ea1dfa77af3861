/*
 * Exports, shares, opens and deletes local media files. A case-insensitive type string (MUSIC or
 * AUDIO, VIDEO, IMAGE, or anything else) picks the MIME type, MediaStore collection and folder in
 * saveToGallery and the MIME type in shareFile. openFile and isVideo take the type from the file
 * extension or the content resolver instead. shareFile and openFile expose files through the
 * FileProvider authority packageName + ".fileprovider", and deleteMedia removes a file together
 * with its HistoryManager record; errors are logged rather than thrown.
 */
package com.example.vidly.core.media

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import com.example.vidly.core.history.HistoryManager
import java.io.File
import java.io.FileInputStream

class VidlyMediaManager(private val context: Context) {
    /**
     * One per manager instance, used only by deleteMedia.
     */
    private val historyManager = HistoryManager(context)

    companion object {
        private const val TAG = "VIDLY_MEDIA_MANAGER"
    }

    /**
     * Saves a local file to the standard system Gallery / Music / Downloads folder using MediaStore.
     */
    fun saveToGallery(file: File, type: String): Uri? {
        // Checked before any MediaStore row exists, so a missing file leaves nothing behind.
        if (!file.exists()) {
            Log.e(TAG, "File does not exist: ${file.absolutePath}")
            return null
        }

        try {
            val resolver = context.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                put(
                    MediaStore.MediaColumns.MIME_TYPE,
                    when (type.uppercase()) {
                        "MUSIC", "AUDIO" -> "audio/mpeg"
                        "VIDEO" -> "video/mp4"
                        "IMAGE" -> "image/png"
                        else -> "application/octet-stream"
                    }
                )
                // On Q and later the row gets a relative folder and is marked pending, which hides
                // it from other apps until IS_PENDING is set back to 0 after the copy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // For example, "video" maps to Movies/Vidly, and an unknown type such as "pdf"
                    // maps to Download/Vidly.
                    val relativePath = when (type.uppercase()) {
                        "MUSIC", "AUDIO" -> Environment.DIRECTORY_MUSIC + "/Vidly"
                        "VIDEO" -> Environment.DIRECTORY_MOVIES + "/Vidly"
                        "IMAGE" -> Environment.DIRECTORY_PICTURES + "/Vidly"
                        else -> Environment.DIRECTORY_DOWNLOADS + "/Vidly"
                    }
                    put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }

            // Uses the same type keys as above, so "Audio" lands in the audio collection with
            // audio/mpeg.
            val collection = when (type.uppercase()) {
                "MUSIC", "AUDIO" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                "VIDEO" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "IMAGE" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI
                } else {
                    // Downloads collection is unavailable before Q, fall back to the generic files collection
                    MediaStore.Files.getContentUri("external")
                }
            }

            val uri = resolver.insert(collection, contentValues)
            if (uri == null) {
                Log.e(TAG, "Failed to insert MediaStore record")
                return null
            }

            try {
                // If openOutputStream returns null, nothing is copied, yet the method still clears
                // the pending flag and returns the uri.
                resolver.openOutputStream(uri)?.use { outputStream ->
                    FileInputStream(file).use { inputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
            } catch (e: Exception) {
                // Remove the partially written row so no hidden pending entry remains.
                runCatching { resolver.delete(uri, null, null) }
                // Rethrown so the outer catch logs it and returns null.
                throw e
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Cleared so the update changes only IS_PENDING and does not rewrite the name,
                // MIME type or path.
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, contentValues, null, null)
            }

            Log.d(TAG, "Successfully exported to Gallery: $uri")
            return uri
        } catch (e: Exception) {
            Log.e(TAG, "Error saving to Gallery: ${e.message}", e)
            return null
        }
    }

    /**
     * Shares a local file via Android's ACTION_SEND Share Sheet.
     */
    fun shareFile(file: File, type: String) {
        if (!file.exists()) {
            Log.e(TAG, "File does not exist for sharing: ${file.absolutePath}")
            return
        }

        try {
            // getUriForFile throws if this authority is not registered or the file lies outside
            // its configured paths; the catch below logs that.
            val authority = context.packageName + ".fileprovider"
            val uri = FileProvider.getUriForFile(context, authority, file)

            val mimeType = when (type.uppercase()) {
                "MUSIC", "AUDIO" -> "audio/*"
                "VIDEO" -> "video/*"
                "IMAGE" -> "image/*"
                else -> "*/*"
            }

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_STREAM, uri)
                this.type = mimeType
                // Lets the receiving app read the content uri without any storage permission of
                // its own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            val chooser = Intent.createChooser(shareIntent, "اشتراک‌گذاری با Vidly")
            // Needed when context is not an Activity, since starting an activity from such a
            // context requires a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
            Log.d(TAG, "Sharing triggered for URI: $uri")
        } catch (e: Exception) {
            Log.e(TAG, "Error sharing file: ${e.message}", e)
        }
    }

    /**
     * Opens a local file in a viewer app (ACTION_VIEW through the FileProvider, like shareFile).
     */
    fun openFile(file: File) {
        try {
            // Unlike shareFile, there is no existence check; a failure here or in startActivity,
            // such as no app handling the type, is only logged.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val mimeType = android.webkit.MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mimeType)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Error opening file: ${e.message}", e)
        }
    }

    /**
     * A picked content/file uri or a plain file path as a Uri; null when there is none.
     */
    fun resolveUri(value: String?): Uri? = when {
        value.isNullOrBlank() -> null
        // An absolute path such as /sdcard/a.mp4 becomes a file uri, and anything else, such as a
        // content uri string, is parsed unchanged.
        value.startsWith("/") -> Uri.fromFile(File(value))
        else -> Uri.parse(value)
    }

    /**
     * Whether a uri or path names a video, by its content type or else its file extension.
     */
    fun isVideo(value: String): Boolean {
        val uri = resolveUri(value) ?: return false
        // When the resolver has no type, the extension of the raw value is used, so clip.MP4
        // yields mp4 and then video/mp4.
        val type = context.contentResolver.getType(uri) ?: android.webkit.MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(value).lowercase())
        // A type that stays null counts as not a video.
        return type?.startsWith("video/") == true
    }

    /**
     * Deletes the local file from storage and removes its corresponding history record.
     * The record is matched by ID, or by file path when no ID is given.
     */
    fun deleteMedia(file: File, historyId: Long? = null) {
        try {
            if (file.exists()) {
                // The result is only logged; a failed delete still goes on to remove the history
                // record.
                val deleted = file.delete()
                Log.d(TAG, "Local file deleted ($deleted): ${file.absolutePath}")
            }

            if (historyId != null) {
                historyManager.delete(historyId)
                Log.d(TAG, "History item deleted by ID: $historyId")
            } else {
                // Match by path
                val allHistory = historyManager.getAll()
                // Compares against the absolute path, so only a record stored with that exact path
                // matches, and only the first match is deleted.
                val match = allHistory.find { it.filePath == file.absolutePath }
                if (match != null) {
                    historyManager.delete(match.id)
                    Log.d(TAG, "History item deleted by matching path: ${match.id}")
                }
            }
        } catch (e: Exception) {
            // Failures from the history calls are also caught here, so callers never see an
            // exception.
            Log.e(TAG, "Error deleting media: ${e.message}", e)
        }
    }
}
