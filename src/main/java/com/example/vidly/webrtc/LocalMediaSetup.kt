/*
 * Creates the manager's local audio track and, when a capturer is given, a camera or screen video
 * track, each only once, then attaches them and resumes any answer that was waiting for local
 * media.
 */
package com.example.vidly.webrtc

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.MediaConstraints
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer

internal suspend fun WebRtcManager.setupLocalMedia(videoCapturer: VideoCapturer?) {
    // Without a factory nothing is created or attached, and a pending answer stays pending.
    val factory = factory ?: return

    // Audio
    if (localAudioTrack == null) {
        localAudioSource = factory.createAudioSource(MediaConstraints())
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", localAudioSource)
    }

    // Video
    videoCapturer?.let { capturer ->
        if (localVideoTrack == null) {
            localVideoSource = factory.createVideoSource(capturer.isScreencast)
            // Kept on the manager so teardown disposes the helper with its thread and texture.
            val surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", PeerConnectionFactoryProvider.getEglBase().eglBaseContext)
            localSurfaceTextureHelper = surfaceTextureHelper
            capturer.initialize(surfaceTextureHelper, context, localVideoSource!!.capturerObserver)
            // Requests 640x480 at 30 frames per second from the capturer.
            capturer.startCapture(640, 480, 30)

            localVideoTrack = factory.createVideoTrack("ARDAMSv0", localVideoSource)
            onLocalVideoTrackCreated?.invoke(localVideoTrack!!)
        }
    }

    attachLocalTracksInternal()
    if (isAnswerPending && peerConnection?.remoteDescription != null) {
        // Cleared before launching so a later call cannot start the answer a second time.
        isAnswerPending = false
        scope.launch(Dispatchers.IO) { startLocalMediaAnswer() }
    }
}
