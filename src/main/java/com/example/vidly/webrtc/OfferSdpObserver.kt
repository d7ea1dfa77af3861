package com.example.vidly.webrtc

import kotlinx.coroutines.launch

/**
 * Observer for setting the remote offer description.
 *
 * On success we:
 *   1. Set [WebRtcManager.ignoreRenegotiation].
 *   2. Apply any queued remote ICE candidates.
 *   3. Launch [applyOfferSuccess] on the manager's scope.
 */
internal class OfferSdpObserver(
    private val manager: WebRtcManager,
    private val sessionType: String,
    private val from: String
) : EmptySdpObserver() {
    override fun onSetSuccess() {
        manager.ignoreRenegotiation = true
        manager.applyPendingCandidates()

        // applyOfferSuccess suspends on pcMutex, so it runs in a coroutine; this callback returns
        // before any answer exists.
        manager.scope.launch {
            manager.applyOfferSuccess(sessionType, from)
        }
    }
}
