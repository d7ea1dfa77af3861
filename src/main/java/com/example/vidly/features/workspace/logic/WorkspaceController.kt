/*
 * Connects the workspace screen to a peer over the shared WebRtcManager's "workspace" session.
 * startListening must run first: it stores the user id that initiateConnection uses, hooks the
 * "ws_control" channel manager, and either requests a sync or starts the connection as the
 * offerer. Commands travel in both directions as JSON text on that channel. Files go through the
 * workspace FileTransferManager, and waitForChannel lets a caller hold off until a channel is
 * open. stopListening removes the callbacks but leaves the session open.
 */
package com.example.vidly.features.workspace.logic

import android.content.Context
import android.util.Log
import com.example.vidly.features.file_transfer.FileTransferManager
import com.example.vidly.webrtc.DataChannelManager
import com.example.vidly.webrtc.WebRtcManagerProvider
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import org.webrtc.DataChannel

/**
 * The workspace's link to the peer: a "workspace" session of the shared WebRtcManager, commands as
 * JSON `{type, payload}` on the data channel "ws_control", files on "ws_data" through the workspace
 * FileTransferManager. A sync is asked for whenever "ws_control" opens.
 */
class WorkspaceController(private val context: Context) {
    private val TAG = "VidlyWorkspace"
    /**
     * SupervisorJob keeps one failed initialize from cancelling later launches in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var commandListener: ((String, String) -> Unit)? = null
    private var syncListener: (() -> Unit)? = null
    private var control: DataChannelManager? = null
    /**
     * This stays empty until startListening sets it, and initiateConnection sends whatever value
     * it holds.
     */
    private var currentUserId = ""

    val fileTransferManager: FileTransferManager?
        get() = WebRtcManagerProvider.getWorkspaceFileTransferManager(context)

    fun setOnCommandReceived(listener: (type: String, payload: String) -> Unit) { commandListener = listener }

    fun setOnSyncRequested(listener: () -> Unit) { syncListener = listener }

    fun startListening(currentUserId: String, targetUserId: String) {
        this.currentUserId = currentUserId
        // When no workspace channel manager exists yet, control stays null, no callbacks are set,
        // and sendCommand only logs.
        control = WebRtcManagerProvider.getWorkspaceChannelManager(context, "ws_control")?.apply {
            onTextMessage = { text ->
                try {
                    val json = JSONObject(text)
                    // Each message must be a JSON object with a "type" string, and "payload"
                    // defaults to empty. Malformed text is logged and dropped.
                    commandListener?.invoke(json.getString("type"), json.optString("payload", ""))
                } catch (e: Exception) { Log.e(TAG, "Bad workspace command", e) }
            }
            // Every change to OPEN triggers a sync request, including a reopen.
            onStateChanged = { state -> if (state == DataChannel.State.OPEN) syncListener?.invoke() }
        }
        // An already open channel fires no state change, so the sync is requested directly.
        // Otherwise this side starts the session.
        if (control?.getState() == DataChannel.State.OPEN) syncListener?.invoke() else initiateConnection(targetUserId)
    }

    fun sendCommand(type: String, payload: String = "") {
        // For example, sendCommand("play") sends {"type":"play","payload":""}. A null control or a
        // false result from sendText is only logged, and nothing is queued.
        val sent = control?.sendText(JSONObject().put("type", type).put("payload", payload).toString()) ?: false
        if (!sent) Log.w(TAG, "Command $type not sent: ws_control is not open")
    }

    fun stopListening() {
        // Clearing the callbacks stops the shared channel manager from calling back into this
        // controller.
        control?.onTextMessage = null
        control?.onStateChanged = null
        control = null
    }

    /** Opens (or reuses) the workspace session with the peer; this side makes the offer. */
    fun initiateConnection(targetUserId: String) {
        scope.launch {
            WebRtcManagerProvider.getWebRtcManager(context).initialize(currentUserId, targetUserId, true, "workspace")
        }
    }

    suspend fun waitForChannel(label: String, timeoutMs: Long): Boolean = withTimeoutOrNull(timeoutMs) {
        // Polls every 100 ms, so a timeoutMs of 3000 allows about 30 checks before false is
        // returned.
        while (WebRtcManagerProvider.getWorkspaceChannelManager(context, label)?.getState() != DataChannel.State.OPEN) delay(100)
        true
    } ?: false

    suspend fun transferFile(targetUserId: String, name: String, size: Long, inputStream: InputStream) {
        // With no workspace FileTransferManager, this does nothing and raises no error.
        fileTransferManager?.startSend(name, size, inputStream)
    }
}
