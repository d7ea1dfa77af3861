/*
 * Holds process-wide single instances of the WebRTC manager and of the call and file-transfer
 * managers built on it, creating each lazily on first request. Every getter that builds a
 * dependent manager goes through getWebRtcManager, so all of them share one WebRtcManager, one
 * signaling socket and one IO coroutine scope. The creating getters are synchronized on the
 * object, so concurrent first calls produce a single instance.
 */
package com.example.vidly.webrtc

import android.content.Context
import android.util.Log
import com.example.vidly.core.network.ChatSocketManager
import com.example.vidly.features.file_transfer.FileTransferManager
import com.example.vidly.features.video_call.CameraEngine
import com.example.vidly.features.video_call.VideoCallManager
import com.example.vidly.features.voice_call.AudioEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object WebRtcManagerProvider {
    
    private const val TAG = "WebRtcProvider"
    
    private var webRtcManager: WebRtcManager? = null
    private var videoCallManager: VideoCallManager? = null
    private var fileTransferManager: FileTransferManager? = null
    private var workspaceFileTransferManager: FileTransferManager? = null
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others in this shared
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Synchronized
    fun getWebRtcManager(context: Context): WebRtcManager {
        if (webRtcManager == null) {
            Log.i(TAG, "WEBRTC_MANAGER_CREATED")
            webRtcManager = WebRtcManager(
                context.applicationContext,
                ChatSocketManager.socket as SignalingManager,
                IceManager(context),
                scope
            )
        } else {
            Log.d(TAG, "REUSING existing WebRtcManager instance")
        }
        return webRtcManager!!
    }

    @Synchronized
    fun getVideoCallManager(context: Context): VideoCallManager {
        if (videoCallManager == null) {
            val manager = getWebRtcManager(context)
            val cameraEngine = CameraEngine(context)
            val audioEngine = AudioEngine(context)
            videoCallManager = VideoCallManager(manager, cameraEngine, audioEngine)
        }
        return videoCallManager!!
    }

    @Synchronized
    fun getFileTransferManager(context: Context): FileTransferManager {
        if (fileTransferManager == null) {
            val manager = getWebRtcManager(context)
            fileTransferManager = FileTransferManager(manager.dataChannelManager)
            Log.i(TAG, "FILE_TRANSFER_MANAGER_CREATED")
        }
        return fileTransferManager!!
    }

    @Synchronized
    fun getWorkspaceFileTransferManager(context: Context): FileTransferManager? {
        // If the ws_data channel does not exist yet, nothing is cached and null is returned, so a
        // later call tries again.
        if (workspaceFileTransferManager == null) {
            val manager = getWebRtcManager(context)
            val workspaceDc = manager.getDataChannelManager("ws_data")
            if (workspaceDc != null) {
                workspaceFileTransferManager = FileTransferManager(workspaceDc)
                Log.i(TAG, "WORKSPACE_FILE_TRANSFER_MANAGER_CREATED")
            }
        }
        return workspaceFileTransferManager
    }


    /**
     * Not cached or synchronized itself; each call looks up the channel by label on the shared
     * manager.
     */
    fun getWorkspaceChannelManager(context: Context, label: String): DataChannelManager? {
        return getWebRtcManager(context).getDataChannelManager(label)
    }
}
