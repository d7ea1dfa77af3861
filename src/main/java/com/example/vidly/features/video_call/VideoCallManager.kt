package com.example.vidly.features.video_call

import android.util.Log
import com.example.vidly.core.network.ChatSocketManager
import com.example.vidly.features.voice_call.AudioEngine
import com.example.vidly.webrtc.WebRtcManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoCallManager(
    private val webRtcManager: WebRtcManager,
    private val cameraEngine: CameraEngine,
    private val audioEngine: AudioEngine
) {
    private var isCallActive = false
    private var currentTargetId: String? = null // Target ID of the current call
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var socketCheckJob: Job? = null
    var activeGeneration: Int = -1
        private set

    /** True from startVideoCall until the call ends, here or by the peer. */
    val isSessionActive: Boolean get() = isCallActive

    /**
     * Manages the entire call setup: WebRTC initialization, local media and the socket monitor.
     */
    suspend fun startVideoCall(
        currentUserId: String,
        targetUserId: String,
        isOffer: Boolean = true,
        startReceiverCamera: Boolean = false
    ) {
        // 1. Prevent Double Initialization (Guard)
        // Only initialize again if not active, a different target, or the camera is required
        if (isCallActive && currentTargetId == targetUserId && !startReceiverCamera) {
            Log.d("VidlyWebRTC", "Call already active with $targetUserId. Skipping initialization.")
            return
        }

        Log.d("VidlyWebRTC", "CALL_FLOW_START [isOffer=$isOffer, target=$targetUserId, startCamera=$startReceiverCamera]")

        // Set before setup so a repeated request for the same target is skipped; the catch below
        // resets it on failure.
        isCallActive = true
        currentTargetId = targetUserId

        // 2. CRITICAL: NonCancellable Block
        withContext(NonCancellable) {
            try {
                // 🚀 Infrastructure Reset
                webRtcManager.initialize(currentUserId, targetUserId, isOffer, "video_call")
                // Read after initialize so it matches the connection just created.
                activeGeneration = webRtcManager.connectionGeneration

                withContext(Dispatchers.Main) {
                    audioEngine.startAudio()

                    // 🚀 Receiver Logic: Handshake stable and lightweight
                    if (!isOffer && !startReceiverCamera) {
                        // Receiver starts without a camera
                        webRtcManager.startLocalMedia(null)
                    } else {
                        // TRACE LOG #1: Camera Start Request
                        Log.i("VidlyWebRTC", "CAMERA_START_REQUEST [Gen: $activeGeneration]")

                        val videoCapturer = cameraEngine.createVideoCapturer()

                        webRtcManager.startLocalMedia(videoCapturer)
                    }
                }

                // Cap the video bitrate once the connection has settled
                scope.launch {
                    delay(5000) // Allow 5 seconds for connection to settle
                    webRtcManager.setMaxVideoBitrate(300)
                }
            } catch (e: Exception) {
                Log.e("VidlyWebRTC", "CRITICAL_INIT_ERROR", e)
                // Releases what was started, as when the peer ends the call; no call_ended is sent.
                withContext(Dispatchers.Main) { onCallEndedByRemote() }
            }
        }

        // 6. Start Grace Period Monitor
        if (isCallActive) startSocketGracePeriodMonitor()
    }

    // Ends the call if the signaling socket stays disconnected for more than 10 seconds
    private fun startSocketGracePeriodMonitor() {
        // Only one monitor runs at a time.
        socketCheckJob?.cancel()
        socketCheckJob = scope.launch {
            var disconnectTime = 0L
            while (isActive) {
                delay(2000)
                if (!ChatSocketManager.socket.isConnected) {
                    // Timed from the first failed check. With 2-second polling, elapsed goes 0, 2,
                    // … 10 and the call ends at the check where it reaches 12.
                    if (disconnectTime == 0L) disconnectTime = System.currentTimeMillis()
                    val elapsed = (System.currentTimeMillis() - disconnectTime) / 1000
                    
                    Log.w("VidlySignaling", "Signaling Socket Disconnected. Grace period: ${elapsed}/10s")
                    
                    if (elapsed > 10) {
                        Log.e("VidlySignaling", "Grace period exceeded. Closing call.")
                        endVideoCall()
                        // endVideoCall cancels this same job; break leaves the loop without
                        // another delay.
                        break
                    }
                } else {
                    // A reconnect restarts the grace period for the next disconnect.
                    disconnectTime = 0L
                }
            }
        }
    }

    fun endVideoCall(generation: Int = -1) {
        // A stale end request is ignored only when both the caller's generation and the active one
        // are known (not -1) and differ, so an old connection's teardown cannot close a newer
        // call.
        if (generation != -1 && activeGeneration != -1 && generation != activeGeneration) {
            Log.w("VidlyWebRTC", "Ignore endVideoCall for old generation: $generation (active: $activeGeneration)")
            return
        }
        isCallActive = false
        // The target is captured before clearing so the call_ended signal can still be addressed.
        val targetId = currentTargetId
        currentTargetId = null
        // An explicit generation wins; otherwise the active one is used. For example,
        // endVideoCall() while generation 3 is active closes generation 3.
        val effectiveGeneration = if (generation != -1) generation else activeGeneration
        activeGeneration = -1
        
        Log.d("VidlySignaling", "User ended call. Sending signal to $targetId")
        
        // Notify the peer that the call ended
        if (targetId != null) {
            ChatSocketManager.socket.sendSignal("call_ended", "{}", targetId)
        }
        
        socketCheckJob?.cancel()
        cameraEngine.stopCamera()
        audioEngine.stopAudio()
        webRtcManager.closeConnection(effectiveGeneration)
        Log.d("VidlyWebRTC", "Video Call Ended and Resources Cleared [Gen: $effectiveGeneration]")
    }

    /**
     * No call_ended is sent back and no generation check is made.
     */
    fun onCallEndedByRemote() {
        isCallActive = false
        currentTargetId = null
        val effectiveGeneration = activeGeneration
        activeGeneration = -1
        Log.d("VidlySignaling", "Call ended by remote peer.")
        socketCheckJob?.cancel()
        cameraEngine.stopCamera()
        audioEngine.stopAudio()
        webRtcManager.closeConnection(effectiveGeneration)
    }

    fun toggleSpeaker(on: Boolean) {
        audioEngine.setSpeakerphoneOn(on)
    }

    fun isSpeakerphoneOn(): Boolean = audioEngine.isSpeakerphoneOn()

    fun toggleMic(mute: Boolean) {
        // Update both the WebRTC audio track and the AudioEngine microphone mute
        webRtcManager.toggleAudio(!mute)
        audioEngine.setMicrophoneMute(mute)
    }

    fun switchCamera() {
        cameraEngine.switchCamera()
    }

    fun toggleVideo(enabled: Boolean) {
        webRtcManager.toggleVideo(enabled)
    }
}
