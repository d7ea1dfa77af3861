package com.example.vidly.webrtc

import org.webrtc.MediaStreamTrack
import org.webrtc.VideoTrack

// ─── PeerConnection Observer ─────────────────────────────────────────────────

/** Called from the PeerConnection observer's onTrack when a remote track is added. */
internal fun WebRtcManager.notifyRemoteVideoTrack(track: MediaStreamTrack) {
    // Callers must pass a VideoTrack; any other track throws ClassCastException.
    onRemoteVideoTrackReceived?.invoke(track as VideoTrack)
}
