package com.example.vidly.webrtc

import android.util.Log

import kotlinx.coroutines.sync.withLock

import org.webrtc.RtpTransceiver

/**
 * Called after the remote offer description has been set successfully.
 *
 * 1. Forces all transceivers to sendrecv so we can both send our media
 *    and receive the caller's media.
 * 2. Attaches local tracks.
 * 3. If local tracks are present → creates an answer immediately.
 *    If no local tracks AND this is a video_call → holds the answer pending
 *    user acceptance.
 *
 * Acquires [pcMutex]; resets [ignoreRenegotiation] afterwards.
 */
internal suspend fun WebRtcManager.applyOfferSuccess(sessionType: String, from: String) {
    pcMutex.withLock {
        peerConnection?.let { pc ->
            // Force both directions
            pc.transceivers.forEach {
                it.direction = RtpTransceiver.RtpTransceiverDirection.SEND_RECV
            }

            attachLocalTracksInternal()

            val hasLocalTracks = localVideoTrack != null || localAudioTrack != null
            // Only video calls are held for acceptance; any other session type answers at once,
            // even with no local tracks.
            if (!hasLocalTracks && sessionType == "video_call") {
                // No local tracks yet — hold SDP until user presses Accept
                isAnswerPending = true
                Log.i("VIDLY_FORENSIC", "stage=OFFER_RECEIVED_HELD_FOR_USER_ACCEPT user=$currentUserId from=$from")
            } else {
                createAnswerInternal()
                isAnswerPending = false
            }
        }
    }
    // Reset outside the lock and even when peerConnection is null, so renegotiation is never left
    // ignored after an offer.
    ignoreRenegotiation = false
}
