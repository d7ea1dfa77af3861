/*
 * Waits 800 ms, then attaches the track to the local renderer, ignoring any exception addSink
 * throws.
 */
package com.example.vidly.ui.dashboard.chat

import kotlinx.coroutines.delay

internal suspend fun attachLocalSinkAfter800(
    track: org.webrtc.VideoTrack,
    localRenderer: org.webrtc.SurfaceViewRenderer
) {
    delay(800)
    try { track.addSink(localRenderer) } catch (_: Exception) {}
}
