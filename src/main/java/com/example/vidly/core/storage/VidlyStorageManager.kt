/*
 * Lays out the app's media folders under a Vidly directory in app-specific external storage, with
 * Music, Video and Image subfolders created on first request.
 */
package com.example.vidly.core.storage

import android.content.Context
import java.io.File

class VidlyStorageManager(private val context: Context) {

    /**
     * Recomputed on every access rather than cached.
     */
    private val rootFolder: File
        get() = File(context.getExternalFilesDir(null), "Vidly")

    init {
        if (!rootFolder.exists()) rootFolder.mkdirs()
    }

    fun getMusicFolder(): File {
        val dir = File(rootFolder, "Music")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun getVideoFolder(): File {
        val dir = File(rootFolder, "Video")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun getImageFolder(): File {
        val dir = File(rootFolder, "Image")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * Only builds the path and ensures the folder exists; the file itself is not created on disk.
     */
    fun createMusicFile(fileName: String): File {
        return File(getMusicFolder(), fileName)
    }

    fun createVideoFile(fileName: String): File {
        return File(getVideoFolder(), fileName)
    }

    fun createImageFile(fileName: String): File {
        return File(getImageFolder(), fileName)
    }
}
