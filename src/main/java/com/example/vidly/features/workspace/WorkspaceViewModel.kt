/*
 * Keeps a workspace shared between the current user and one peer in sync: items live in DAO rows
 * for the peer's chat, and the UI state is rebuilt from those rows whenever the table emits. Local
 * actions (add, move, remove) write a row and send a matching command through WorkspaceController.
 * Commands from the peer come back through handleIncomingCommand and write the same rows. Files
 * are sent one at a time from a queue and received through the controller's fileTransferManager
 * callbacks into cache temp files, with status writes kept in order on itemWrites. initWorkspace
 * must run first, since it sets the ids and context that every other path reads.
 */
package com.example.vidly.features.workspace

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vidly.features.workspace.data.TransferStatus
import com.example.vidly.features.workspace.data.WorkspaceItem
import com.example.vidly.features.workspace.data.WorkspaceState
import com.example.vidly.features.workspace.data.storage.WorkspaceDao
import com.example.vidly.features.workspace.data.storage.WorkspaceDatabase
import com.example.vidly.features.workspace.data.storage.toEntity
import com.example.vidly.features.workspace.logic.WorkspaceController
import com.example.vidly.webrtc.WebRtcManagerProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.PeerConnection

/**
 * No method changes the items in _uiState except observeDatabaseItems, so any add, move or removal
 * shows only after its table write has been emitted back by the DAO flow.
 */
class WorkspaceViewModel(
    internal val controller: WorkspaceController,
    internal val dao: WorkspaceDao
) : ViewModel() {

    internal val TAG = "VidlyWorkspaceVM"
    /**
     * Holds the last list mapped from the table; lookups in updateItemProgress, removeItem and the
     * sync handlers read it, so they see rows only once the flow has emitted them.
     */
    internal val _uiState = MutableStateFlow(WorkspaceState())
    val uiState: StateFlow<WorkspaceState> = _uiState.asStateFlow()

    /**
     * Set by initWorkspace; addItem uses it as the default owner, and it decides which items are
     * broadcast and which may be removed.
     */
    private var currentUserId: String = ""
    internal var targetUserId: String = ""
    internal var appContext: Context? = null
    /**
     * Id of the one file being received; set in onReceiverStart, used by progress writes and temp
     * file names, and cleared in onReceiverComplete.
     */
    private var currentIncomingItemId: String? = null
    // Item inserts and transfer status writes run one at a time in the order made, so an update
    // cannot overtake the insert of its row, nor a late progress write COMPLETED.
    internal val itemWrites = Dispatchers.IO.limitedParallelism(1)

    /**
     * Guarded by synchronizing on the queue itself, as sendFiles and processNextInQueue run on IO
     * threads.
     */
    private val sendQueue = ArrayDeque<Uri>()
    /**
     * True while a file is being sent, so only one processNextInQueue call sends at a time.
     */
    private val isSending = AtomicBoolean(false)

    /**
     * The ids and context are assigned before the observer and controller start, because both read
     * them as soon as they run.
     */
    fun initWorkspace(userId: String, friendId: String, context: Context) {
        currentUserId = userId
        targetUserId = friendId
        appContext = context.applicationContext

        observeDatabaseItems()
        setupController()
    }

    private fun observeDatabaseItems() {
        viewModelScope.launch(Dispatchers.IO) {
            // collectLatest cancels the mapping of an older emission when a newer one arrives, so
            // only the latest table contents reach the UI state.
            dao.getItemsForChat(targetUserId).collectLatest { entities ->
                withContext(Dispatchers.Default) {
                    val uiItems = entities.map { entity ->
                        val rxPath = appContext?.cacheDir?.let { File(it, "ws_temp_${entity.id}").absolutePath }
                        val finalLocalUri = entity.localUri ?: if (rxPath != null && File(rxPath).exists()) rxPath else null

                        // Only a completed FILE with a local copy shows its local path as data.
                        // Every other item keeps its data.
                        val dataField = if (
                            entity.type == "FILE" &&
                            entity.status == TransferStatus.COMPLETED.name &&
                            finalLocalUri != null
                        ) {
                            finalLocalUri
                        } else {
                            entity.data
                        }

                        WorkspaceItem(
                            id = entity.id,
                            ownerId = entity.ownerId,
                            type = entity.type,
                            data = dataField,
                            mimeType = entity.mimeType,
                            localUri = finalLocalUri,
                            downloadProgress = entity.downloadProgress,
                            transferId = entity.transferId,
                            status = TransferStatus.valueOf(entity.status),
                            x = entity.x,
                            y = entity.y,
                            thumbnailBase64 = entity.thumbnailBase64
                        )
                    }
                    _uiState.update { it.copy(items = uiItems) }
                }
            }
        }
    }

    private fun setupController() {
        // Every command the controller receives from the peer is routed to handleIncomingCommand.
        controller.setOnCommandReceived { type, payload ->
            handleIncomingCommand(type, payload)
        }
        // When the controller has no fileTransferManager, none of the file callbacks below are
        // set.
        controller.fileTransferManager?.let { fm ->
            fm.onSenderProgress = { progress -> updateItemProgress(null, progress.toInt()) }
            fm.onSenderComplete = {  }

            fm.onReceiverStart = { name, _ ->
                // The peer's ADD_ITEM has already stored this file as a PENDING row (read from the
                // table after that insert, as uiState can lag it); that row takes the transfer, so
                // the file does not show twice.
                val pending = runBlocking(itemWrites) { dao.getItemsForChat(targetUserId).first() }
                    .find { it.status == TransferStatus.PENDING.name && it.ownerId == targetUserId && it.data == name }
                val id = pending?.id ?: "rx_${System.currentTimeMillis()}"
                currentIncomingItemId = id
                appContext?.let { ctx ->
                    try {
                        // The temp file name includes the id assigned just above, so
                        // currentIncomingItemId must be set before this call.
                        val tempFile = tempFileFor(ctx.cacheDir, name)
                        fm.setReceiverStream(FileOutputStream(tempFile))
                        // A new row is owned by the peer, so addItem stores it without sending
                        // ADD_ITEM back.
                        if (pending != null) viewModelScope.launch(itemWrites) { dao.updateTransferStatus(id, TransferStatus.TRANSFERRING.name, 0, null) }
                        else addItem("FILE", name, targetUserId, forcedId = id, initialStatus = TransferStatus.TRANSFERRING)
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to start receiving", e)
                    }
                }
            }
            // Progress is written to the current incoming row with no localUri; if no file is
            // being received the update is dropped.
            fm.onReceiverProgress = { progress ->
                val percent = progress.toInt()
                val id = currentIncomingItemId
                if (id != null) {
                    viewModelScope.launch(itemWrites) {
                        dao.updateTransferStatus(id, TransferStatus.TRANSFERRING.name, percent, null)
                    }
                }
            }

            fm.onReceiverComplete = { name ->
                val id = currentIncomingItemId
                if (id != null) {
                    val ctx = appContext
                    // Rebuilt from the same id and name as in onReceiverStart, so it names the
                    // file the stream wrote; this has to happen before currentIncomingItemId is
                    // cleared below.
                    val tempFile = tempFileFor(ctx?.cacheDir, name)

                    viewModelScope.launch(itemWrites) {
                        // Setting localUri to the temp path together with COMPLETED makes
                        // observeDatabaseItems show that path as the item's data.
                        dao.updateTransferStatus(id, TransferStatus.COMPLETED.name, 100, tempFile.absolutePath)
                    }
                }
                currentIncomingItemId = null
            }
        }

        controller.setOnSyncRequested {
            requestSync()
        }

        // Listening starts only after the handlers above have been assigned.
        controller.startListening(currentUserId, targetUserId)
        appContext?.let { ctx ->
            val webRtc = WebRtcManagerProvider.getWebRtcManager(ctx)
            // This assignment replaces any earlier handler on the shared manager; a DISCONNECTED
            // or FAILED state marks every item still TRANSFERRING as failed.
            webRtc.onConnectionStateChanged = { state ->
                if (state == PeerConnection.IceConnectionState.DISCONNECTED ||
                    state == PeerConnection.IceConnectionState.FAILED) {
                    markInterruptedTransfersAsFailed()
                }
            }
        }
    }

    /**
     * Only the last path segment of name is kept, prefixed by the incoming item id. For example,
     * "a/b.txt" becomes cacheDir/ws_temp_<id>_b.txt, so two files with the same name get separate
     * temp files.
     */
    private fun tempFileFor(dir: File?, name: String): File =
        File(dir, "ws_temp_${currentIncomingItemId}_${File(name).name}")

    /**
     * A progress of 100 or more writes COMPLETED and anything lower writes TRANSFERRING; for
     * example, 57 keeps the row TRANSFERRING at 57.
     */
    private fun updateItemProgress(customId: String?, progress: Int) {
        viewModelScope.launch(itemWrites) {
            val items = _uiState.value.items
            val targetId = customId ?: items.find { it.status == TransferStatus.TRANSFERRING && it.ownerId == currentUserId }?.id

            targetId?.let { id ->
                val status = if (progress >= 100) TransferStatus.COMPLETED else TransferStatus.TRANSFERRING
                dao.updateTransferStatus(id, status.name, progress, null)
            }
        }
    }

    /**
     * Progress and localUri are kept as they were; only the status changes.
     */
    private fun markInterruptedTransfersAsFailed() {
        viewModelScope.launch(Dispatchers.IO) {
            _uiState.value.items.forEach { item ->
                if (item.status == TransferStatus.TRANSFERRING) {
                    dao.updateTransferStatus(item.id, "FAILED", item.downloadProgress, item.localUri)
                }
            }
        }
    }

    private fun requestSync() {
        controller.sendCommand("REQUEST_WORKSPACE_SYNC")
    }

    /**
     * A batch added while another send is running waits in the queue behind it.
     */
    fun sendFiles(uris: List<Uri>, context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            synchronized(sendQueue) { sendQueue.addAll(uris) }
            processNextInQueue(context)
        }
    }

    private suspend fun processNextInQueue(context: Context) {
        // Returns when nothing is queued or when another call already holds the sending flag.
        if (synchronized(sendQueue) { sendQueue.isEmpty() } || !isSending.compareAndSet(false, true)) return
        // If the queue was drained between the check and the poll, the flag is released again here
        // before returning.
        val uri = synchronized(sendQueue) { sendQueue.poll().also { if (it == null) isSending.set(false) } } ?: return

        try {
            sendFileInternal(uri, context)
        } finally {
            delay(1000)
            isSending.set(false)
            processNextInQueue(context)
        }
    }

    private suspend fun sendFileInternal(uri: Uri, context: Context) {
        // SendFileInternalBlock connects to the peer, adds the item and sends the file's bytes.
        withContext(Dispatchers.IO, SendFileInternalBlock(context, uri, this))
    }

    /**
     * Images are decoded from the content stream and videos give one frame; that bitmap is cropped
     * to 128 by 128, stored as a JPEG at quality 70 and encoded as Base64 with no line breaks. Any
     * other mime type, a failed decode or an exception yields null.
     */
    internal suspend fun generateInstantThumbnail(uri: Uri, mimeType: String): String? {
        return withContext(Dispatchers.IO) {
            val ctx = appContext ?: return@withContext null
            try {
                val bitmap = when {
                    mimeType.startsWith("image/") ->
                        ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                    mimeType.startsWith("video/") -> {
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(ctx, uri)
                            retriever.frameAtTime
                        } finally {
                            retriever.release()
                        }
                    }
                    else -> null
                } ?: return@withContext null
                val thumb = ThumbnailUtils.extractThumbnail(bitmap, 128, 128)
                val out = ByteArrayOutputStream()
                thumb.compress(Bitmap.CompressFormat.JPEG, 70, out)
                Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Command types not listed here are ignored.
     */
    private fun handleIncomingCommand(type: String, payload: String) {
        when (type) {
            "REQUEST_WORKSPACE_SYNC" -> sendSyncResponse()
            "WORKSPACE_SYNC_RESPONSE" -> handleSyncResponse(payload)
            "ADD_ITEM" -> {
                try {
                    val json = JSONObject(payload)
                    // A FILE from the peer starts PENDING, waiting for its bytes; onReceiverStart
                    // finds it when the incoming name equals data. Other types are stored as
                    // COMPLETED.
                    val item = WorkspaceItem(
                        id = json.getString("id"),
                        ownerId = json.getString("ownerId"),
                        type = json.getString("type"),
                        data = json.getString("data"),
                        mimeType = json.optString("mimeType", null),
                        status = if (json.getString("type") == "FILE") TransferStatus.PENDING else TransferStatus.COMPLETED,
                        thumbnailBase64 = json.optString("thumbnail", null)
                    )
                    // Inserting on itemWrites keeps this row ahead of the read in onReceiverStart
                    // for the file that follows.
                    viewModelScope.launch(itemWrites) { dao.insertItem(item.toEntity(targetUserId)) }
                } catch (e: Exception) { Log.e(TAG, "ADD_ITEM error", e) }
            }
            "REMOVE_ITEM" -> {
                // The peer's removal is applied without an ownership check: any cached local copy
                // is deleted, then the row.
                viewModelScope.launch(Dispatchers.IO) {
                    val item = _uiState.value.items.find { it.id == payload }
                    item?.let { cleanupItemFile(it) }
                    dao.deleteItem(payload)
                }
            }
            "MOVE_ITEM" -> {
                try {
                    val json = JSONObject(payload)
                    val id = json.getString("id")
                    val x = json.getDouble("x").toFloat()
                    val y = json.getDouble("y").toFloat()
                    viewModelScope.launch(Dispatchers.IO) { dao.updatePosition(id, x, y) }
                } catch (_: Exception) {}
            }
        }
    }

    /**
     * Every item in the current UI state is sent as one JSON array, including position, thumbnail
     * and status.
     */
    private fun sendSyncResponse() {
        viewModelScope.launch(Dispatchers.IO) {
            val array = JSONArray()
            _uiState.value.items.forEach { item ->
                val obj = JSONObject().apply {
                    put("id", item.id)
                    put("ownerId", item.ownerId)
                    put("type", item.type)
                    put("data", item.data)
                    put("mimeType", item.mimeType)
                    put("x", item.x.toDouble())
                    put("y", item.y.toDouble())
                    put("thumbnail", item.thumbnailBase64)
                    put("status", item.status.name)
                }
                array.put(obj)
            }
            controller.sendCommand("WORKSPACE_SYNC_RESPONSE", array.toString())
        }
    }

    /**
     * The peer's status field is not read; FILE items start PENDING and others COMPLETED, and a
     * missing position defaults to 0.
     */
    private fun handleSyncResponse(payload: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val array = JSONArray(payload)
                for (i in 0 until array.length()) {
                    val json = array.getJSONObject(i)
                    val id = json.getString("id")
                    // Itens já conhecidos localmente são mantidos
                    if (_uiState.value.items.any { it.id == id }) continue
                    val itemType = json.getString("type")
                    val item = WorkspaceItem(
                        id = id,
                        ownerId = json.getString("ownerId"),
                        type = itemType,
                        data = json.getString("data"),
                        mimeType = json.optString("mimeType", null),
                        status = if (itemType == "FILE") TransferStatus.PENDING else TransferStatus.COMPLETED,
                        x = json.optDouble("x", 0.0).toFloat(),
                        y = json.optDouble("y", 0.0).toFloat(),
                        thumbnailBase64 = json.optString("thumbnail", null)
                    )
                    // Not routed through itemWrites, so these inserts are not ordered with
                    // transfer status writes.
                    dao.insertItem(item.toEntity(targetUserId))
                }
            } catch (e: Exception) {
                Log.e(TAG, "WORKSPACE_SYNC_RESPONSE error", e)
            }
        }
    }

    /**
     * The local write and the command to the peer are both started without waiting for each other.
     */
    fun moveItem(itemId: String, x: Float, y: Float) {
        viewModelScope.launch(Dispatchers.IO) { dao.updatePosition(itemId, x, y) }
        val json = JSONObject().apply {
            put("id", itemId)
            put("x", x.toDouble())
            put("y", y.toDouble())
        }
        controller.sendCommand("MOVE_ITEM", json.toString())
    }

    /**
     * The id is the current time in milliseconds unless forcedId is given. A FILE's transferId
     * equals its id, and progress starts at 100 only when a localUri is given. Only items owned by
     * the current user are announced to the peer.
     */
    fun addItem(type: String, data: String, ownerId: String = currentUserId, mimeType: String? = null, localUri: String? = null, forcedId: String? = null, initialStatus: TransferStatus = TransferStatus.COMPLETED, thumbnail: String? = null) {
        val id = forcedId ?: System.currentTimeMillis().toString()
        val item = WorkspaceItem(id, ownerId, type, data, mimeType, localUri, if (localUri != null) 100 else 0, if (type == "FILE") id else null, initialStatus, 0f, 0f, thumbnail)
        viewModelScope.launch(itemWrites) { dao.insertItem(item.toEntity(targetUserId)) }
        if (ownerId == currentUserId) {
            val json = JSONObject().apply {
                put("id", item.id)
                put("ownerId", item.ownerId)
                put("type", item.type)
                put("data", item.data)
                put("mimeType", mimeType)
                put("transferId", item.transferId)
                put("thumbnail", thumbnail)
            }
            controller.sendCommand("ADD_ITEM", json.toString())
        }
    }

    /**
     * Unknown items and items owned by the peer are ignored without any message.
     */
    fun removeItem(itemId: String) {
        val item = _uiState.value.items.find { it.id == itemId } ?: return
        if (item.ownerId != currentUserId) return
        viewModelScope.launch(Dispatchers.IO) {
            cleanupItemFile(item)
            dao.deleteItem(itemId)
        }
        controller.sendCommand("REMOVE_ITEM", itemId)
    }

    /**
     * The file is deleted only when its path contains the cache directory path; any error is
     * swallowed.
     */
    internal fun cleanupItemFile(item: WorkspaceItem) {
        item.localUri?.let { path ->
            try {
                val file = File(path)
                if (file.exists()) {
                    // Só deleta se o arquivo está no cache (não em Downloads!)
                    val cachePath = appContext?.cacheDir?.path ?: ""
                    if (path.contains(cachePath)) {
                        file.delete()
                    }
                    // Se está em Downloads (filePath completo), NÃO delete!
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Salvar arquivo da workspace para a pasta pública
     */
    fun saveItemToPermanentStorage(item: WorkspaceItem) {
        // Nothing is saved when the workspace has no context or the item has no local copy.
        val context = appContext ?: return
        val sourceUri = item.localUri ?: return

        viewModelScope.launch(Dispatchers.IO) {
            // The saved display name is the last segment of item.data; SaveItemToPermanentStorage.kt
            // copies the file and tells the user whether it was saved.
            saveItemToPermanentStorage(sourceUri, context, item.copy(data = File(item.data).name))
        }
    }

    /**
     * From Android Q on, the file is inserted into MediaStore.Downloads under Downloads/Vidly;
     * older versions use the external Files collection without a relative path. A null mime type
     * becomes application/octet-stream, and a failed insert or any exception returns null.
     */
    internal fun saveFileToPublicDownloads(
        context: Context,
        sourceFile: File,
        fileName: String,
        mimeType: String?
    ): Uri? {
        return try {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType ?: "application/octet-stream")

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Vidly")
                }
            }

            val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Downloads.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Files.getContentUri("external")
            }

            val uri = context.contentResolver.insert(collection, values) ?: return null

            context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                FileInputStream(sourceFile).use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            uri
        } catch (e: Exception) {
            null
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the controller's listening when the view model is cleared.
        controller.stopListening()
    }

    /**
     * Each view model it creates gets a new WorkspaceController and the DAO from the database
     * built for the given context.
     */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return WorkspaceViewModel(
                WorkspaceController(context),
                WorkspaceDatabase.getDatabase(context).workspaceDao()
            ) as T
        }
    }
}
