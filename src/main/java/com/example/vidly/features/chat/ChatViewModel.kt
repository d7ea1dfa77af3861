/*
 * Runs one chat screen. It exposes the open conversation's messages as a StateFlow fed by the
 * repository, sends text and files, and reacts to socket events. initChat must run before the
 * other calls: it stores the ids and the application context, connects the shared socket manager,
 * starts the message collector, installs the socket callbacks and syncs history from the server.
 * Outgoing files pass through a queue that uploads one file at a time to temporary server storage,
 * saves a local row and announces the file over the socket. Incoming files, whether downloaded
 * over HTTP or received through the transfer manager callbacks, are written to a cache file,
 * copied into public Downloads through MediaStore and acknowledged to the server. onCleared
 * removes the file-message wrapper this class chains onto the socket.
 */
package com.example.vidly.features.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vidly.core.network.ChatSocket
import com.example.vidly.core.network.ChatSocketManager
import com.example.vidly.core.network.RetrofitProvider
import com.example.vidly.core.network.model.FileDownloadedAckRequest
import com.example.vidly.core.session.SessionManager
import com.example.vidly.features.chat.data.storage.ChatDatabase
import com.example.vidly.features.file_transfer.FileTransferManager
import com.example.vidly.webrtc.WebRtcManager
import com.example.vidly.webrtc.WebRtcManagerProvider
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.ArrayDeque
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Built by Factory below. repository and socket are internal, so code in the same module, such as
 * the action objects handed this instance, can reach them.
 */
class ChatViewModel(
    internal val repository: ChatRepository,
    internal val socket: ChatSocket,
    private val webRtcManager: WebRtcManager,
    private val fileTransferManager: FileTransferManager
) : ViewModel() {

    internal val TAG = "VidlyChatVM"

    /**
     * The whole list is replaced by each emission that observeMessages collects from the
     * repository. It is internal, so same-module code holding this instance can also write it.
     */
    internal val _messages = MutableStateFlow<List<MessageModel>>(emptyList())
    val messages: StateFlow<List<MessageModel>> = _messages.asStateFlow()

    /**
     * The message the next send will reply to. sendMessage reads it and then clears it.
     */
    private val _replyingToMessage = MutableStateFlow<MessageModel?>(null)
    val replyingToMessage: StateFlow<MessageModel?> = _replyingToMessage.asStateFlow()

    /**
     * Passing null has the same effect as clearReply.
     */
    fun setReplyTo(message: MessageModel?) {
        _replyingToMessage.value = message
    }

    fun clearReply() {
        _replyingToMessage.value = null
    }

    /**
     * Copies message.text as plain text under the clip label "VidlyMessage" and shows a short
     * toast. Any failure, such as a bad cast of the system service, is only logged. Toast needs a
     * Looper thread, so call this from the UI thread.
     */
    fun copyMessageText(context: Context, message: MessageModel) {
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("VidlyMessage", message.text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "متن کپی شد", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "Error copying text", e)
        }
    }

    /**
     * The deletion runs as an action object on the IO dispatcher. Nothing reports back to the
     * caller, so the UI only learns of the result through the messages flow.
     */
    fun deleteMessageForMe(message: MessageModel) {
        viewModelScope.launch(Dispatchers.IO) {
            DeleteMessageForMeAction(message, this@ChatViewModel)()
        }
    }

    /**
     * Same fire-and-forget pattern as deleteMessageForMe, using the for-everyone action.
     */
    fun deleteMessageForEveryone(message: MessageModel) {
        viewModelScope.launch(Dispatchers.IO) {
            DeleteMessageForEveryoneAction(message, this@ChatViewModel)()
        }
    }

    /**
     * These ids stay empty until initChat runs. markConversationSeen returns early while
     * targetUserId is blank. observeMessages calls toInt on conversationId, so an id that is not
     * numeric ends in a caught exception there.
     */
    internal var currentUserId: String = ""
    internal var targetUserId: String = ""
    internal var conversationId: String = ""
    /**
     * Together with conversationId, this guards against re-running setup for the same
     * conversation.
     */
    internal var isInitialized = false
    /**
     * Only the application context is kept, so holding it does not tie this object to an activity.
     */
    internal var appContext: Context? = null

    // --- Download state (مشترک بین callbacks) ---
    private var currentDownloadFile: File? = null
    private var currentDownloadStream: OutputStream? = null
    /**
     * Set by onReceiverStart and read later by finalizeFileDownload as the display name and in the
     * saved status text.
     */
    private var incomingFileName: String = ""
    private var incomingFileSize: Long = 0L
    /**
     * finalizeFileDownload sends the download acknowledgement only when this holds a non-blank id.
     */
    private var activeTransferId: String? = null
    private var receivedBytes: Long = 0L

    /**
     * مقداردهی اولیه چت
     */
    fun initChat(userId: String, friendId: String, convId: String, context: Context) {
        // This is assigned before the early return, so a repeat call for the same conversation
        // still refreshes the stored context.
        appContext = context.applicationContext
        
        // A repeat call with the same convId keeps the existing collector and callbacks. A
        // different convId re-runs every step: observeMessages cancels the old collector, and
        // setupSocketCallbacks restores the previous file handler before chaining again.
        if (isInitialized && conversationId == convId) {
            return // Already initialized for same conversation
        }

        currentUserId = userId
        targetUserId = friendId
        conversationId = convId
        isInitialized = true

        Log.i(TAG, "Initializing Chat: User=$userId, Target=$friendId, Conv=$convId")

        // Connect via ChatSocketManager
        ChatSocketManager.connect(userId, convId)

        // Start observing messages
        observeMessages()
        
        // Setup callbacks for socket events
        setupSocketCallbacks()

        // Backup/fallback: Fetch any missed history from server on startup
        syncServerHistory(convId)
    }

    /**
     * همگام‌سازی پیام‌های قدیمی و جا مانده از سرور در پس‌زمینه
     */
    private fun syncServerHistory(convId: String) {
        // Runs in the background and quietly does nothing if no context is stored. Any failure is
        // logged, not rethrown.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val ctx = appContext ?: return@launch
                val sessionManager = SessionManager(ctx)
                var rawToken = sessionManager.getAccessToken()
                // Normalises the stored token into a header value. Null or blank gives null, a
                // value already starting with "Bearer " is kept, and anything else gets the
                // prefix, so "abc" becomes "Bearer abc".
                val token = if (rawToken.isNullOrBlank()) {
                    null
                } else if (rawToken.startsWith("Bearer ")) {
                    rawToken
                } else {
                    "Bearer $rawToken"
                }
                // targetUserId is read when the coroutine runs, not when it is launched.
                repository.fetchAndSyncHistory(token, convId, targetUserId)
            } catch (e: Exception) {
                Log.e(TAG, "Error syncing server history", e)
            }
        }
    }

    /**
     * Holds the single active collector, so a new call to observeMessages never leaves two
     * collectors writing _messages.
     */
    private var messagesJob: Job? = null
    /**
     * A closure that puts back the socket's file handler that was in place before this view model
     * wrapped it. It is null until setupSocketCallbacks first runs.
     */
    private var restoreFileHandler: (() -> Unit)? = null

    private fun observeMessages() {
        messagesJob?.cancel()
        messagesJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // The conversation id must parse as an Int. For example, "42" works, while "abc"
                // throws, is logged, and leaves the list empty.
                repository.getMessages(conversationId.toInt(), currentUserId).collect { list ->
                    _messages.value = list
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error observing messages", e)
            }
        }
    }

    /**
     * Overwrites the socket's onMessage, onStatusUpdate, onFileExpired, onMessageAck and
     * onReconnected handlers outright. Only onFileMessage is chained. Each handler launches into
     * viewModelScope, so pending work is cancelled when the view model is cleared.
     */
    private fun setupSocketCallbacks() {
        // 1. Incoming Message Callback
        socket.onMessage = { senderId, content, serverMsgId, convId ->
            viewModelScope.launch(Dispatchers.IO) {
                // A missing or blank conversation id from the server falls back to the
                // conversation currently open.
                val curConvId = if (convId.isNullOrBlank()) conversationId else convId
                saveAndAcknowledgeIncomingMessage(curConvId, senderId, content, serverMsgId)
            }
        }

        // 2. Incoming File Message Callback
        // The global handler set in AppNavigation still saves the row and sends delivered; this
        // room adds the auto-download.
        restoreFileHandler?.invoke()
        // restoreFileHandler ran just before this line, so on a second setup the captured handler
        // is the global one rather than this view model's earlier wrapper. Without that, wrappers
        // would nest and each file would be auto-downloaded more than once.
        val globalFileHandler = socket.onFileMessage
        // The global handler is called first and synchronously. The auto-download is then launched
        // separately, so a failure there does not affect the saved row.
        socket.onFileMessage = { senderId, caption, transferId, fileName, fileSize, serverMsgId, convId ->
            globalFileHandler?.invoke(senderId, caption, transferId, fileName, fileSize, serverMsgId, convId)
            viewModelScope.launch(Dispatchers.IO) {
                autoDownloadIncomingFile(senderId, transferId, fileName, fileSize)
            }
        }
        // Captures this exact wrapper instance so that restoring can compare by reference.
        val installedFileHandler = socket.onFileMessage
        // The global handler is put back only if the socket still holds this wrapper. A handler
        // installed later by other code is left alone.
        restoreFileHandler = {
            if (socket.onFileMessage === installedFileHandler) socket.onFileMessage = globalFileHandler
        }

        // 3. Status Update Callback
        socket.onStatusUpdate = { serverMsgId, status ->
            viewModelScope.launch(Dispatchers.IO) {
                updateMessageStatusFromSocket(serverMsgId, status)
            }
        }

        // 4. File Expired Callback
        socket.onFileExpired = { transferId, messageId ->
            viewModelScope.launch(Dispatchers.IO) {
                markTransferExpired(transferId, messageId)
            }
        }

        // 5. Message Ack Callback
        socket.onMessageAck = { clientMsgId, localId, serverMsgId ->
            val targetId = serverMsgId
            viewModelScope.launch(Dispatchers.IO) {
                acknowledgeMessage(clientMsgId, localId, targetId)
            }
        }

        // 6. Reconnect Callback
        socket.onReconnected = {
            Log.i(TAG, "Socket reconnected. Auto syncing server history for conversation $conversationId")
            syncServerHistory(conversationId)
        }

        // 7. File Transfer Callbacks
        setupFileTransferCallbacks()
    }

    /**
     * علامت‌گذاری همه پیام‌های لاخوانده به عنوان "خوانده‌شده" و ارسال وضعیت seen به سرور
     */
    fun markConversationSeen() {
        // Works on a snapshot of the current list. For each message from the other side that is
        // not yet SEEN and has a positive server id, it sends seen over the socket and then
        // updates the local row by that id. Messages with a null or non-positive id are skipped.
        // An exception stops the rest of the loop and is logged.
        if (targetUserId.isBlank()) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val currentMessages = _messages.value
                currentMessages.forEach { msg ->
                    if (!msg.isMine && msg.sendStatus != MessageSendStatus.SEEN) {
                        val serverId = msg.id
                        if (serverId != null && serverId > 0) {
                            socket.sendSeen(targetUserId, serverId)
                            // Update locally
                            repository.updateMessageStatus(serverId.toString(), "seen")
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error marking conversation as seen", e)
            }
        }
    }

    /**
     * The receiver lifecycle runs as a start callback followed by either a complete or an error
     * callback. The start callback prepares the cache file that completion later moves.
     */
    private fun setupFileTransferCallbacks() {
        fileTransferManager.onReceiverStart = { fileName, fileSize ->
            Log.i(TAG, "File Transfer Started: $fileName ($fileSize bytes)")
            incomingFileName = fileName
            incomingFileSize = fileSize
            
            val ctx = appContext
            if (ctx != null) {
                try {
                    // localFileName keeps only the last path segment, so a sender's name like
                    // "../x.pdf" becomes "temp_x.pdf" inside cacheDir.
                    val tempFile = File(ctx.cacheDir, "temp_${localFileName(fileName)}")
                    currentDownloadFile = tempFile
                    // The opened stream is handed to the transfer manager, which writes the
                    // received data into it.
                    val stream = FileOutputStream(tempFile)
                    fileTransferManager.setReceiverStream(stream)
                    
                    viewModelScope.launch(Dispatchers.IO) {
                        // Saves a message row for the incoming file as soon as the transfer
                        // starts.
                        SaveIncomingFileMessage(this@ChatViewModel, fileName)()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to setup receiver stream", e)
                }
            }
        }

        // Completion relies on currentDownloadFile having been set by the start callback.
        // Otherwise finalizeFileDownload returns without doing anything.
        fileTransferManager.onReceiverComplete = { fileName ->
            Log.i(TAG, "File Received: $fileName")
            finalizeFileDownload()
        }

        // The error text is saved as a message in the background. The cache file prepared at start
        // is left as it is.
        fileTransferManager.onReceiverError = { errorMsg ->
            Log.e(TAG, "File Transfer Error: $errorMsg")
            viewModelScope.launch(Dispatchers.IO) {
                saveFileTransferErrorMessage(errorMsg)
            }
        }
    }

    /**
     * Returns quietly when there is no stored context or no prepared cache file. The copy, status
     * message, acknowledgement and toast happen in a background coroutine. An exception thrown
     * inside that coroutine is not caught by the surrounding try.
     */
    private fun finalizeFileDownload() {
        val ctx = appContext ?: return
        val tempFile = currentDownloadFile ?: return
        
        try {
            currentDownloadStream?.flush()
            currentDownloadStream?.close()
            currentDownloadStream = null
            
            viewModelScope.launch(Dispatchers.IO) {
                // incomingFileName is read when the coroutine runs. The MediaStore display name
                // uses it as received, not passed through localFileName.
                val uri = saveFileToPublicDownloads(ctx, tempFile, incomingFileName)
                if (uri != null) {
                    Log.i(TAG, "FILE_SAVED_SUCCESSFULLY: $uri")
                    // The status row is stored as an incoming message from targetUserId with -1 as
                    // the last argument, which is the same value used for the other status rows
                    // here.
                    repository.saveIncomingMessage(
                        conversationId,
                        targetUserId,
                        "✅ فایل با موفقیت ذخیره شد: $incomingFileName",
                        -1
                    )

                    // Acknowledge the download to the server
                    val currentTid = activeTransferId
                    // The acknowledgement is optional. A failed acknowledgement is logged and does
                    // not undo the saved file or the status row.
                    if (!currentTid.isNullOrBlank()) {
                        try {
                            val sessionManager = SessionManager(ctx)
                            var rawToken = sessionManager.getAccessToken()
                            val token = if (rawToken.isNullOrBlank()) {
                                null
                            } else if (rawToken.startsWith("Bearer ")) {
                                rawToken
                            } else {
                                "Bearer $rawToken"
                            }
                            val api = RetrofitProvider.service
                            api.sendFileDownloadedAck(token, FileDownloadedAckRequest(currentTid, currentUserId))
                            Log.i(TAG, "Sent file_downloaded_ack to server for transfer $activeTransferId")
                        } catch (e: Exception) {
                            Log.e(TAG, "Failed to send file_downloaded_ack", e)
                        }
                    }

                    // Toasts must be shown on the main thread, so the coroutine switches
                    // dispatchers for this.
                    withContext(Dispatchers.Main) {
                        ShowFileSavedToast(ctx)()
                    }
                } else {
                    // If MediaStore gave no Uri, the file is copied straight into the public
                    // Downloads directory under its sanitised name. overwrite = true replaces any
                    // file already there with that name.
                    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    val destFile = File(dir, localFileName(incomingFileName))
                    try {
                        tempFile.copyTo(destFile, overwrite = true)
                        repository.saveIncomingMessage(
                            conversationId,
                            targetUserId,
                            "✅ فایل در پوشه Downloads ذخیره شد",
                            -1
                        )
                    } catch (e: Exception) {
                        repository.saveIncomingMessage(
                            conversationId,
                            targetUserId,
                            "❌ خطا در ذخیره\u200cسازی نهایی فایل",
                            -1
                        )
                    }
                }
                // The cache file is deleted in both branches once the copy has been attempted.
                tempFile.delete()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error finalizing download", e)
        }
    }

    /**
     * دانلود موقت فایل یک پیام
     */
    fun downloadFile(message: MessageModel) {
        // A message without a transferId is ignored. Missing values fall back to a timestamp name,
        // size 0, and local id -1 when localId is not numeric; -1 turns off all progress and
        // status updates.
        val tid = message.transferId ?: return
        val fName = message.fileName ?: "file_${System.currentTimeMillis()}"
        val fSize = message.fileSize ?: 0L
        val localId = message.localId.toIntOrNull() ?: -1
        downloadFileByTransferId(tid, fName, fSize, localId)
    }

    /**
     * دانلود موقت فایل مستقیماً با استفاده از شناسه انتقال (transferId)
     */
    fun downloadFileByTransferId(transferId: String, fileName: String, fileSize: Long, localMessageId: Int = -1) {
        // Progress is set to 10 before the request, 70 once the body is in the cache file, and 100
        // after the MediaStore save. These updates happen only when localMessageId is greater than
        // 0. Each failure path marks the row "failed" by local id and shows its own toast: one for
        // storage, one for an HTTP failure, and one for any exception.
        viewModelScope.launch(Dispatchers.IO) {
            val ctx = appContext ?: return@launch
            try {
                if (localMessageId > 0) {
                    repository.updateFileProgress(localMessageId, 10)
                }
                val sessionManager = SessionManager(ctx)
                var rawToken = sessionManager.getAccessToken()
                val token = if (rawToken.isNullOrBlank()) {
                    null
                } else if (rawToken.startsWith("Bearer ")) {
                    rawToken
                } else {
                    "Bearer $rawToken"
                }
                
                val api = RetrofitProvider.service
                // The token is normalised the same way as in syncServerHistory. The response body
                // is then streamed to the cache file without being held in memory.
                val response = api.downloadTempFile(token, transferId)
                if (response.isSuccessful && response.body() != null) {
                    val tempFile = File(ctx.cacheDir, "temp_${localFileName(fileName)}")
                    response.body()!!.byteStream().use { input ->
                        FileOutputStream(tempFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                    if (localMessageId > 0) {
                        repository.updateFileProgress(localMessageId, 70)
                    }
                    
                    // fileName is used here as the display name, while the cache file uses the
                    // sanitised form.
                    val savedUri = saveFileToPublicDownloads(ctx, tempFile, fileName)
                    if (savedUri != null) {
                        if (localMessageId > 0) {
                            repository.updateFileProgress(localMessageId, 100)
                        }

                        // Acknowledge the download to the server
                        try {
                            val ackRequest = FileDownloadedAckRequest(transferId, currentUserId)
                            api.sendFileDownloadedAck(token, ackRequest)
                            Log.i(TAG, "Successfully sent file_downloaded_ack for $transferId")
                        } catch (e: Exception) {
                            Log.e(TAG, "Failed sending file_downloaded_ack", e)
                        }

                        withContext(Dispatchers.Main) {
                            ShowDownloadSuccessToast(ctx)()
                        }
                    } else {
                        if (localMessageId > 0) {
                            repository.updateMessageStatus(localMessageId.toString(), "failed", isLocalId = true)
                        }
                        withContext(Dispatchers.Main) {
                            ShowDownloadStorageErrorToast(ctx)()
                        }
                    }

                    // Runs whether or not the MediaStore save succeeded, so the cache never keeps
                    // the downloaded copy.
                    try {
                        tempFile.delete()
                    } catch (e: Exception) {
                        // Ignore cleanup failures
                    }
                } else {
                    if (localMessageId > 0) {
                        repository.updateMessageStatus(localMessageId.toString(), "failed", isLocalId = true)
                    }
                    withContext(Dispatchers.Main) {
                        ShowDownloadFailedToast(ctx)()
                    }
                }
            } catch (e: Exception) {
                // Any exception, including network errors, leads to the expired-file toast.
                Log.e(TAG, "Error downloading temp file", e)
                if (localMessageId > 0) {
                    repository.updateMessageStatus(localMessageId.toString(), "failed", isLocalId = true)
                }
                withContext(Dispatchers.Main) {
                    ShowFileExpiredToast(ctx)()
                }
            }
        }
    }

    /**
     * First sets the row's status to "SENDING" by local id. For a file reference, only a text
     * placeholder with the file name goes over the socket; no upload is repeated here. Any
     * exception marks the row "failed".
     */
    fun retryMessage(message: MessageModel) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                repository.updateMessageStatus(message.localId, "SENDING", isLocalId = true)
                if (message.messageType == MessageKind.FILE_REFERENCE) {
                    Log.i(TAG, "Retrying file transfer for message ${message.localId}")
                    socket.sendMessage(
                        targetUserId,
                        "[فایل: ${message.fileName ?: "file"}]",
                        message.localId,
                        -1
                    )
                } else {
                    socket.sendMessage(
                        targetUserId,
                        message.text,
                        message.localId,
                        -1
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to retry message", e)
                repository.updateMessageStatus(message.localId, "failed", isLocalId = true)
            }
        }
    }

    /**
     * File(fileName).name keeps the last segment, so "a/b/c.txt" gives "c.txt". Blank, "." or ".."
     * gives a timestamp-based name.
     */
    private fun localFileName(fileName: String): String {
        val name = File(fileName).name
        return if (name.isBlank() || name == "." || name == "..") "file_${System.currentTimeMillis()}" else name
    }

    /**
     * ذخیره فایل در پوشه Public Downloads با استفاده از MediaStore
     */
    private fun saveFileToPublicDownloads(ctx: Context, sourceFile: File, fileName: String): Uri? {
        // The MIME type comes from the lowercased extension. For example, "Report.PDF" maps to
        // "pdf" and then to application/pdf, and an unknown extension falls back to
        // application/octet-stream. The method returns null if the insert fails or anything
        // throws, and callers treat null as failure.
        try {
            val resolver = ctx.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                // The type comes from the name's extension: MediaStore refuses "*/*".
                put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(File(fileName).extension.lowercase()) ?: "application/octet-stream")
                // RELATIVE_PATH and the Downloads collection only exist from API 29. Below that,
                // the row goes into the generic external files collection without a sub-folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Vidly")
                }
            }

            val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Downloads.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Files.getContentUri("external")
            }

            val uri = resolver.insert(contentUri, contentValues) ?: return null
            val outputStream = resolver.openOutputStream(uri) ?: return uri
            outputStream.use { output ->
                sourceFile.inputStream().use { input ->
                    input.copyTo(output)
                }
            }
            return uri
        } catch (e: Exception) {
            Log.e(TAG, "Error saving to MediaStore", e)
            return null
        }
    }

    /**
     * Blank text is ignored. The reply target is captured and cleared synchronously, so the UI
     * drops the reply preview at once and a quick second send cannot reuse it. The repository
     * stores the row first, which yields localId and clientMessageId for the socket send. If that
     * store throws, nothing is sent.
     */
    fun sendMessage(text: String) {
        if (text.isBlank()) return
        val replyMsg = _replyingToMessage.value
        _replyingToMessage.value = null // Clear the pending reply
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val sentDetails = repository.sendMessageInfo(
                    conversationId = conversationId,
                    senderId = currentUserId,
                    receiverId = targetUserId,
                    text = text,
                    replyToId = replyMsg?.id,
                    replyToSender = replyMsg?.senderId,
                    replyToText = replyMsg?.text
                )
                socket.sendMessage(
                    targetUserId,
                    text,
                    sentDetails.localId.toString(),
                    -1,
                    sentDetails.clientMessageId
                )
            } catch (e: Exception) {
                Log.e(TAG, "Failed to send message", e)
            }
        }
    }

    /**
     * سیستم صف ارسال چندتایی برای فایل‌ها
     */
    fun sendFiles(uris: List<Uri>, context: Context) {
        // Adds every Uri to the queue and then tries to drain it. If a drain is already running,
        // this call returns at once and the running loop picks up the new entries.
        viewModelScope.launch(Dispatchers.IO) {
            synchronized(sendQueue) { sendQueue.addAll(uris) }
            processNextInQueue(context)
        }
    }

    private val sendQueue = ArrayDeque<Uri>()
    private var isSending = false

    /**
     * The busy check and the flag set happen inside one synchronized block, so only one coroutine
     * drains at a time. For example, calls with 3 and then 2 Uris while the first is still running
     * send all 5 one after another. Each file is followed by a 1-second pause before the flag is
     * cleared and the method recurses.
     */
    private suspend fun processNextInQueue(context: Context) {
        val nextUri = synchronized(sendQueue) {
            if (isSending || sendQueue.isEmpty()) return
            isSending = true
            sendQueue.poll()
        }
        // ArrayDeque.poll returns null when the deque is empty.
        if (nextUri == null) {
            isSending = false
            return
        }
        Log.d(TAG, "Processing next file in queue: $nextUri")
        sendFileInternal(nextUri, context)
        delay(1000) // pause between files
        
        synchronized(sendQueue) { isSending = false }
        processNextInQueue(context)
    }

    /**
     * The name and size come from the provider's OpenableColumns, falling back to a timestamp name
     * and 0. The whole file is read into a byte array and uploaded as multipart with the receiver
     * and conversation ids. An exception only shows a toast and saves no row.
     */
    private suspend fun sendFileInternal(fileUri: Uri, context: Context) {
        try {
            val contentResolver = context.contentResolver
            var fileName = "file_${System.currentTimeMillis()}"
            var fileSize = 0L
            
            val cursor = contentResolver.query(fileUri, null, null, null, null)
            cursor?.use {
                val nameIndex = it.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                val sizeIndex = it.getColumnIndex(android.provider.OpenableColumns.SIZE)
                if (it.moveToFirst()) {
                    if (nameIndex >= 0) fileName = it.getString(nameIndex)
                    if (sizeIndex >= 0) fileSize = it.getLong(sizeIndex)
                }
            }

            val inputStream = contentResolver.openInputStream(fileUri)
            // If the content cannot be opened, a row is still saved and marked failed, so the
            // attempt shows up in the chat.
            if (inputStream == null) {
                val localId = repository.saveFileMessage(conversationId, currentUserId, targetUserId, fileName, fileSize, null)
                repository.updateMessageStatus(localId.toString(), "failed", isLocalId = true)
                return
            }
            val bytes = inputStream.use { it.readBytes() }

            val mediaType = "application/octet-stream".toMediaType()
            val plainType = "text/plain".toMediaType()
            val requestFile = bytes.toRequestBody(mediaType)

            val filePart = MultipartBody.Part.createFormData("file", fileName, requestFile)
            val toUserIdBody = targetUserId.toRequestBody(plainType)
            val convIdBody = conversationId.toRequestBody(plainType)

            val sessionManager = SessionManager(context)
            // Uses the same Bearer normalisation as the other requests, written with takeIf.
            val authHeader = sessionManager.getAccessToken()?.takeIf { it.isNotBlank() }?.let { token ->
                if (token.startsWith("Bearer ")) token else "Bearer $token"
            }
            val api = RetrofitProvider.service
            val response = api.uploadTempFile(authHeader, filePart, toUserIdBody, convIdBody)

            // A transferId counts only if the HTTP call succeeded and the body reports success.
            // Otherwise the file is recorded as a failed row.
            val transferId = if (response.isSuccessful) {
                response.body()?.takeIf { it.success }?.transferId
            } else null

            if (transferId != null) {
                // The row is saved only after the upload, so its progress is set straight to 100.
                // Its local id is then passed along with the socket announcement.
                val localId = repository.saveFileMessage(conversationId, currentUserId, targetUserId, fileName, fileSize, transferId)
                // File already uploaded to temp storage
                repository.updateFileProgress(localId, 100)
                
                // Notify receiver of the new file via socket
                socket.sendFileMessage(
                    targetUserId,
                    "[فایل: $fileName]",
                    transferId,
                    fileName,
                    fileSize,
                    localId.toString(),
                    -1
                )
                Log.i(TAG, "Uploaded temp file successfully, transferId: $transferId")
            } else {
                val localId = repository.saveFileMessage(conversationId, currentUserId, targetUserId, fileName, fileSize, null)
                repository.updateMessageStatus(localId.toString(), "failed", isLocalId = true)
                withContext(Dispatchers.Main) {
                    ShowSendFileServerErrorToast(context)()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "File transfer upload error", e)
            withContext(Dispatchers.Main) {
                ShowSendFileFailedToast(context)()
            }
        }
    }

    /**
     * Puts back the global file handler, so incoming files keep being saved after this screen is
     * gone. The other socket callbacks set here stay in place.
     */
    override fun onCleared() {
        restoreFileHandler?.invoke()
        super.onCleared()
    }

    /**
     * Creates a ChatViewModel whatever modelClass is requested, over a repository on the chat
     * database, the shared ChatSocketManager socket and the managers from WebRtcManagerProvider.
     * It should therefore only be used to obtain this class.
     */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val database = ChatDatabase.getDatabase(context)
            val dataSource = ChatDataSource(database.chatMessageDao())
            val repository = ChatRepository(dataSource)
            
            // Use the shared ChatSocketManager socket
            val socket = ChatSocketManager.socket
            
            val webRtcManager = WebRtcManagerProvider.getWebRtcManager(context)
            val fileTransferManager = WebRtcManagerProvider.getFileTransferManager(context)
            
            @Suppress("UNCHECKED_CAST")
            return ChatViewModel(repository, socket, webRtcManager, fileTransferManager) as T
        }
    }
}
