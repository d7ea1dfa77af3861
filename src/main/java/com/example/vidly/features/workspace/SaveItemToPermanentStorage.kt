/*
 * Copies an item's local file to public downloads, using the item's data as the file name, then
 * shows a success or failure toast. A missing file or a null result from saveFileToPublicDownloads
 * counts as failure. An exception skips the toast entirely.
 */
package com.example.vidly.features.workspace

import android.content.Context
import android.widget.Toast
import com.example.vidly.features.workspace.data.WorkspaceItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun WorkspaceViewModel.saveItemToPermanentStorage(
    localPath: String,
    context: Context,
    item: WorkspaceItem
) {
    try {
        val file = File(localPath)
        val isSaved = if (file.exists()) {
            saveFileToPublicDownloads(
                context = context,
                sourceFile = file,
                fileName = item.data,
                mimeType = item.mimeType
            ) != null
        } else {
            false
        }

        // Toasts must be shown on the main thread, while this function may run on a background
        // dispatcher.
        withContext(Dispatchers.Main) {
            val msg = if (isSaved) "✅ ذخیره شد" else "❌ خطا در ذخیره"
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

    } catch (_: Exception) { }
}
