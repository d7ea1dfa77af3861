package com.example.vidly.webrtc

import kotlinx.coroutines.CancellableContinuation

import org.webrtc.SessionDescription

/**
 * Observer for [PeerConnection.createOffer].
 *
 * Resumes [cont] with the created description, or with null on failure.
 */
internal class CreateOfferDescObserver(
    private val cont: CancellableContinuation<SessionDescription?>
) : EmptySdpObserver() {
    override fun onCreateSuccess(desc: SessionDescription?) {
        cont.resume(desc, null)
    }

    /**
     * The failure message is dropped; the awaiting caller sees only null.
     */
    override fun onCreateFailure(p0: String?) {
        cont.resume(null, null)
    }
}
