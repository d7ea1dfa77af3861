/*
 * Waits 500 ms, then attaches the track to the remote renderer, ignoring any exception addSink
 * throws.
 */
package com.example.vidly.ui.dashboard.chat

import kotlinx.coroutines.delay

internal suspend fun attachRemoteSinkAfter500(
    track: org.webrtc.VideoTrack,
    remoteRenderer: org.webrtc.SurfaceViewRenderer
) {
    delay(500)
    try { track.addSink(remoteRenderer) } catch (_: Exception) {}
}
