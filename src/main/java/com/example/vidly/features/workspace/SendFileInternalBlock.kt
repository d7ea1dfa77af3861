/*
 * Sends one content Uri to the peer. It reads the display name and size through the content
 * resolver and builds a thumbnail when a MIME type is known. It then opens the data channel,
 * records the item as pending and then transferring, and streams the bytes through the model's
 * controller. Any exception is logged and swallowed.
 */
package com.example.vidly.features.workspace

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log

import com.example.vidly.features.workspace.data.TransferStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendFileInternalBlock(
    private val context: Context,
    private val uri: Uri,
    private val model: WorkspaceViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val resolver = context.contentResolver
            // This "file_" plus epoch-millis name and the zero size stay as they are when the
            // cursor is null, has no row or lacks the column.
            var filename = "file_${System.currentTimeMillis()}"
            var fileSize = 0L
            val mimeType = resolver.getType(uri)
            
            resolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (cursor.moveToFirst()) {
                    if (nameIndex >= 0) filename = cursor.getString(nameIndex)
                    if (sizeIndex >= 0) fileSize = cursor.getLong(sizeIndex)
                }
            }

            val thumbnailPath = mimeType?.let { model.generateInstantThumbnail(uri, it) }
            model.controller.initiateConnection(model.targetUserId)

            // Wait up to 30 seconds for the data channel to open
            val connected = model.controller.waitForChannel("ws_data", 30000L)
            if (!connected) {
                // On timeout, the model's notifyP2pConnected runs on the main thread and the
                // method returns before any item is created.
                withContext(Dispatchers.Main) { model.notifyP2pConnected() }
                return
            }

            // A null stream ends the send silently, with no item added.
            val inputStream = resolver.openInputStream(uri) ?: return
            // The millisecond timestamp is passed as forcedId so the status update below targets
            // the same row.
            val itemId = System.currentTimeMillis().toString()

            model.addItem(
                type = "FILE",
                data = filename,
                mimeType = mimeType,
                localUri = uri.toString(),
                forcedId = itemId,
                initialStatus = TransferStatus.PENDING,
                thumbnail = thumbnailPath
            )
            // Marks the item as transferring at 0 percent before any bytes are sent, after its insert.
            withContext(model.itemWrites) { model.dao.updateTransferStatus(itemId, "TRANSFERRING", 0, uri.toString()) }
            // The size passed here is 0 when the provider reported none.
            model.controller.transferFile(model.targetUserId, filename, fileSize, inputStream)
        } catch (e: Exception) {
            Log.e(model.TAG, "Failed to send file", e)
        }
    }
}
