/*
 * Wires the call screen's DisposableEffect. The function-typed class forwards its captured states,
 * renderers, scope and managers to the effect function. That function installs WebRTC callbacks
 * which store each new track in its Compose state and attach it to the matching renderer. It
 * returns a dispose result built from the same states and renderers, which reads the stored tracks
 * back to detach them, releases the renderers and ends the call.
 */
package com.example.vidly.ui.dashboard.chat

import kotlinx.coroutines.launch

/**
 * Function object that can be handed to DisposableEffect in place of a lambda; it holds the values
 * the effect function needs.
 */
class VideoCallScreenLambda11(
    private val webRtcManager: com.example.vidly.webrtc.WebRtcManager,
    private val localVideoTrackState: androidx.compose.runtime.MutableState<org.webrtc.VideoTrack?>,
    private val remoteVideoTrackState: androidx.compose.runtime.MutableState<org.webrtc.VideoTrack?>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val mySessionGenerationState: androidx.compose.runtime.MutableState<Int>,
    private val sessionId: String,
    private val remoteReadyState: androidx.compose.runtime.MutableState<*>,
    private val localRenderer: org.webrtc.SurfaceViewRenderer,
    private val remoteRenderer: org.webrtc.SurfaceViewRenderer,
    private val ringingState: androidx.compose.runtime.MutableState<*>,
    private val ringtone: android.media.Ringtone?,
    private val videoCallManager: com.example.vidly.features.video_call.VideoCallManager
) : (androidx.compose.runtime.DisposableEffectScope) -> androidx.compose.runtime.DisposableEffectResult {
    /**
     * Compose disposes the previous result before invoking this again, so each run replaces the
     * manager's callbacks with fresh ones.
     */
    override fun invoke(effectScope: androidx.compose.runtime.DisposableEffectScope): androidx.compose.runtime.DisposableEffectResult =
        effect_vidly_videocall_videocallscreen_videocallscreen(
            webRtcManager,
            localVideoTrackState,
            remoteVideoTrackState,
            coroutineScope,
            mySessionGenerationState,
            sessionId,
            remoteReadyState,
            localRenderer,
            remoteRenderer,
            ringingState,
            ringtone,
            videoCallManager,
            effectScope
        )
}

/**
 * The call screen's track effect: puts the manager's local and remote tracks into the states and
 * onto the renderers; its result (VideoCallScreenDisposeEffect2) detaches them and ends the call.
 */
internal fun effect_vidly_videocall_videocallscreen_videocallscreen(
    webRtcManager: com.example.vidly.webrtc.WebRtcManager,
    localVideoTrackState: androidx.compose.runtime.MutableState<org.webrtc.VideoTrack?>,
    remoteVideoTrackState: androidx.compose.runtime.MutableState<org.webrtc.VideoTrack?>,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    mySessionGenerationState: androidx.compose.runtime.MutableState<Int>,
    sessionId: String,
    remoteReadyState: androidx.compose.runtime.MutableState<*>,
    localRenderer: org.webrtc.SurfaceViewRenderer,
    remoteRenderer: org.webrtc.SurfaceViewRenderer,
    ringingState: androidx.compose.runtime.MutableState<*>,
    ringtone: android.media.Ringtone?,
    videoCallManager: com.example.vidly.features.video_call.VideoCallManager,
    effectScope: androidx.compose.runtime.DisposableEffectScope
): androidx.compose.runtime.DisposableEffectResult {
    // The local sink is added from a coroutine launched in coroutineScope rather than inline,
    // while the state is set immediately.
    webRtcManager.onLocalVideoTrackCreated = { track ->
        localVideoTrackState.value = track
        coroutineScope.launch { track.addSink(localRenderer) }
    }
    // The remote track is attached directly in the callback; storing it in the state lets the
    // dispose result detach it later.
    webRtcManager.onRemoteVideoTrackReceived = { track ->
        remoteVideoTrackState.value = track
        track.addSink(remoteRenderer)
    }
    // The result shares these exact state objects, so at disposal it sees whatever tracks the
    // callbacks last stored.
    return VideoCallScreenDisposeEffect2(
        ringtone, webRtcManager, localRenderer, remoteRenderer, videoCallManager,
        localVideoTrackState, remoteVideoTrackState, mySessionGenerationState
    )
}
