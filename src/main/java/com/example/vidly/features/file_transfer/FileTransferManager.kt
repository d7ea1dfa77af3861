/*
 * Sends and receives one file at a time over a WebRTC data channel, using JSON text messages for
 * control and binary messages for file content. The sender posts START with the name and size,
 * streams 64 KB chunks while hashing them with SHA-256, and then posts END with the hex digest.
 * The receiver is wired to the channel's text and binary callbacks at construction. It writes
 * chunks to the stream given through setReceiverStream, hashes them, and compares the two digests
 * when END arrives. Results reach the caller only through the nullable callback properties.
 */
package com.example.vidly.features.file_transfer

import android.util.Log
import com.example.vidly.webrtc.DataChannelManager
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.webrtc.DataChannel

class FileTransferManager(private val dataChannelManager: DataChannelManager) {
    private val TAG = "VidlyFile"
    private val CHUNK_SIZE = 64 * 1024
    /**
     * Blocks a second startSend while one is running and is cleared in the finally block.
     */
    private var isSending = false
    /**
     * Atomic so that a cancelSend call from another thread is seen by the send loop before its
     * next read.
     */
    private val isCancelled = AtomicBoolean(false)
    private var outputStream: OutputStream? = null
    private var incomingFileName = ""
    private var incomingFileSize = 0L
    private var receivedBytes = 0L
    /**
     * Null until the first START arrives, and set back to null after END, so chunks that arrive
     * outside a transfer are not hashed.
     */
    private var receiverDigest: MessageDigest? = null

    var onSenderProgress: ((Int) -> Unit)? = null
    var onSenderError: ((String) -> Unit)? = null
    var onSenderComplete: (() -> Unit)? = null
    var onReceiverProgress: ((Int) -> Unit)? = null
    var onReceiverComplete: ((String) -> Unit)? = null
    var onReceiverError: ((String) -> Unit)? = null
    var onReceiverStart: ((String, Long) -> Unit)? = null

    /**
     * Installing the receiver here replaces any text or binary handlers already set on
     * dataChannelManager.
     */
    init { setupReceiver() }

    /**
     * Runs on the IO dispatcher because the stream reads block.
     */
    suspend fun startSend(name: String, size: Long, inputStream: InputStream) = withContext(Dispatchers.IO) {
        if (isSending) return@withContext
        isSending = true
        isCancelled.set(false)
        Log.i(TAG, "SEND_START: $name ($size bytes)")

        try {
            if (!waitForConnection()) {
                onSenderError?.invoke("اتصال برقرار نشد")
                return@withContext
            }
            val startMessage = JSONObject().apply { put("type", "START"); put("name", name); put("size", size) }
            Log.i("VIDLY_FORENSIC", "stage=FILE_SEND_START name=$name size=$size time=${System.currentTimeMillis()} thread=${Thread.currentThread().name}")
            val digest = MessageDigest.getInstance("SHA-256")
            // START goes out before any chunk so that the receiver resets its counter and digest
            // first.
            dataChannelManager.sendText(startMessage.toString())
            val buffer = ByteArray(CHUNK_SIZE)
            var sent = 0L
            inputStream.use { stream ->
                while (isActive && !isCancelled.get()) {
                    // Back off while the channel's send buffer holds more than 2 MB
                    while (dataChannelManager.getBufferedAmount() > 2 * 1024 * 1024) { delay(50) }
                    val read = stream.read(buffer)
                    if (read == -1) break
                    // A full read sends the shared buffer as it is, and a short read is copied so
                    // that only the bytes actually read are hashed and sent. For example, a
                    // 150,000-byte file reads 65,536, 65,536 and then 18,928 bytes.
                    val chunk = if (read == CHUNK_SIZE) buffer else buffer.copyOfRange(0, read)
                    digest.update(chunk)
                    // A failed send throws, which skips END and reports the error through
                    // onSenderError.
                    if (!dataChannelManager.sendBinary(chunk)) throw Exception("DataChannel transmission failed")
                    sent += read
                    Log.i("VIDLY_FORENSIC", "stage=FILE_BYTES_SENT bytes=$sent time=${System.currentTimeMillis()} thread=${Thread.currentThread().name}")
                    // After two chunks of a 150,000-byte file, 131,072 * 100 / 150,000 gives 87.
                    val percent = (sent * 100 / size).toInt()
                    onSenderProgress?.invoke(percent)
                }
            }
            // END is sent only when the loop ran to the end of the stream without cancellation.
            if (isActive && !isCancelled.get()) {
                // Formats each byte as two lowercase hex digits, giving 64 characters, the same
                // format handleEnd produces.
                val sha256 = digest.digest().joinToString("") { "%02x".format(it) }
                Log.i("VIDLY_FORENSIC", "stage=FILE_SHA256_SENT sha256=$sha256 time=${System.currentTimeMillis()}")
                dataChannelManager.sendText(JSONObject().apply {
                    put("type", "END")
                    put("sha256", sha256)
                }.toString())
                Log.i(TAG, "SEND_COMPLETE")
                onSenderComplete?.invoke()
            }
        } catch (e: Exception) {
            Log.e(TAG, "SEND_FAILED: ${e.message}")
            onSenderError?.invoke(e.message ?: "Unknown error")
        } finally { isSending = false }
    }

    /**
     * Polls every 100 ms up to 100 times, about 10 seconds, and reports whether the channel ended
     * up OPEN.
     */
    private suspend fun waitForConnection(): Boolean {
        var retry = 0
        while (dataChannelManager.getState() != DataChannel.State.OPEN && retry < 100) { delay(100); retry++ }
        return dataChannelManager.getState() == DataChannel.State.OPEN
    }

    fun cancelSend() {
        isCancelled.set(true)
        // CANCEL is sent even when no send is running.
        dataChannelManager.sendText(JSONObject().apply { put("type", "CANCEL") }.toString())
    }

    private fun setupReceiver() {
        dataChannelManager.onTextMessage = { msg ->
            try {
                val obj = JSONObject(msg)
                // Unknown types are ignored, while malformed JSON or missing fields are logged and
                // dropped.
                when (obj.getString("type")) {
                    "START" -> handleStart(obj.getString("name"), obj.getLong("size"))
                    "END" -> handleEnd(obj.optString("sha256", ""))
                    "CANCEL" -> handleCancel()
                }
            } catch (e: Exception) { Log.e(TAG, "Receiver Protocol Error", e) }
        }
        dataChannelManager.onBinaryMessage = { handleChunk(it) }
    }

    /**
     * Must be set before chunks arrive, because chunks that arrive with no stream are counted and
     * hashed but not written.
     */
    fun setReceiverStream(stream: OutputStream) { this.outputStream = stream }

    private fun handleStart(name: String, size: Long) {
        Log.i(TAG, "RECEIVE_START: $name ($size bytes)")
        Log.i("VIDLY_FORENSIC", "stage=FILE_RECEIVE_START name=$name size=$size time=${System.currentTimeMillis()} thread=${Thread.currentThread().name}")
        // Leaves outputStream untouched, so the stream set beforehand receives this file.
        incomingFileName = name; incomingFileSize = size; receivedBytes = 0L
        receiverDigest = MessageDigest.getInstance("SHA-256")
        onReceiverStart?.invoke(name, size)
    }

    private fun handleChunk(data: ByteArray) {
        try {
            // Writes before hashing and counting, so a chunk whose write throws is neither hashed
            // nor counted, and the END digest will then not match.
            outputStream?.write(data)
            receiverDigest?.update(data)
            receivedBytes += data.size
            Log.i("VIDLY_FORENSIC", "stage=FILE_BYTES_RECEIVED bytes=$receivedBytes time=${System.currentTimeMillis()} thread=${Thread.currentThread().name}")
            // A START size of 0 skips progress reporting.
            if (incomingFileSize > 0) {
                val percent = (receivedBytes * 100 / incomingFileSize).toInt()
                onReceiverProgress?.invoke(percent)
            }
        } catch (e: Exception) { Log.e(TAG, "Write error", e); onReceiverError?.invoke("خطا در نوشتن روی حافظه") }
    }

    private fun handleEnd(remoteSha256: String) {
        Log.i(TAG, "RECEIVE_COMPLETE")
        // Calling digest() finalizes the hash, and it is empty if no START has been seen.
        val localSha256 = receiverDigest?.digest()?.joinToString("") { "%02x".format(it) } ?: ""
        Log.i("VIDLY_FORENSIC", "stage=FILE_SHA256_RECEIVED sha256=$localSha256 remote=$remoteSha256 time=${System.currentTimeMillis()}")
        // A mismatch is reported as an error instead of completion.
        if (remoteSha256.isNotEmpty()) {
            // An END without sha256 skips the comparison and goes straight to closing.
            val match = localSha256 == remoteSha256
            Log.i("VIDLY_FORENSIC", "stage=FILE_SHA256_MATCH match=$match time=${System.currentTimeMillis()}")
            if (!match) { cleanupReceiver(); onReceiverError?.invoke("فایل ناقص یا خراب دریافت شد"); return }
        }
        // Close errors are reported as an error instead of completion.
        try { outputStream?.flush(); outputStream?.close() } catch (e: Exception) {
            Log.e(TAG, "Close error", e)
            outputStream = null; receiverDigest = null
            onReceiverError?.invoke("خطا در نوشتن روی حافظه")
            return
        }
        // Cleared so that stray chunks after END are not written to the closed stream.
        outputStream = null; receiverDigest = null
        onReceiverComplete?.invoke(incomingFileName)
    }

    /**
     * Closes and drops the partial output before reporting an error.
     */
    private fun handleCancel() { Log.w(TAG, "RECEIVE_CANCELLED_BY_SENDER"); cleanupReceiver(); onReceiverError?.invoke("فرستنده ارسال را لغو کرد") }

    /**
     * Swallows close errors and leaves the digest and file name in place until the next START
     * resets them.
     */
    private fun cleanupReceiver() { try { outputStream?.close() } catch (e: Exception) {}; outputStream = null; receivedBytes = 0L }
}
