/*
 * Tears down the call screen when its effect leaves composition: stops the ringtone, unhooks the
 * WebRTC track and connection callbacks, detaches and clears both video tracks, releases the
 * renderers, then ends the call for the stored session generation.
 */
package com.example.vidly.ui.dashboard.chat

import android.util.Log

class VideoCallScreenDisposeEffect2(
    private val ringtone: android.media.Ringtone?,
    private val webRtcManager: com.example.vidly.webrtc.WebRtcManager,
    private val localRenderer: org.webrtc.SurfaceViewRenderer,
    private val remoteRenderer: org.webrtc.SurfaceViewRenderer,
    private val videoCallManager: com.example.vidly.features.video_call.VideoCallManager,
    private val localVideoTrackState: androidx.compose.runtime.MutableState<org.webrtc.VideoTrack?>,
    private val remoteVideoTrackState: androidx.compose.runtime.MutableState<org.webrtc.VideoTrack?>,
    private val mySessionGenerationState: androidx.compose.runtime.MutableState<Int>
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        try {
            ringtone?.stop()
        } catch (_: Exception) {
        }
 
        // Drops the handlers the track effect installed, since those write these states and add
        // sinks to these renderers.
        webRtcManager.onLocalVideoTrackCreated = null
        webRtcManager.onRemoteVideoTrackReceived = null
        webRtcManager.onConnectionStateChanged = null
 
        // Tracks are read before the states are nulled so their sinks can still be removed below.
        val localTrack = localVideoTrackState.value
        val remoteTrack = remoteVideoTrackState.value
        localVideoTrackState.value = null
        remoteVideoTrackState.value = null
 
        try {
            localTrack?.removeSink(localRenderer)
            remoteTrack?.removeSink(remoteRenderer)
        } catch (e: Exception) {
            Log.w("VideoCallScreen", "Could not detach sinks: ${e.message}")
        }
 
        // Renderers are released only after sink removal has been tried, so no stored track is
        // still attached to them here.
        localRenderer.release()
        remoteRenderer.release()
 
        // A generation of -1 skips endVideoCall; any other value, for example 3, is passed to it.
        if (mySessionGenerationState.value != -1) {
            videoCallManager.endVideoCall(mySessionGenerationState.value)
        }
    }
}
