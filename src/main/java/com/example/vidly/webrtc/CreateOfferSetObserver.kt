package com.example.vidly.webrtc

import kotlinx.coroutines.CancellableContinuation

import org.webrtc.RtpTransceiver

/**
 * Observer for the local-description phase of the offerer flow.
 *
 * On success we:
 *   1. Force all transceivers to sendrecv.
 *   2. Resume [cont] with true.
 * On failure [cont] is resumed with false.
 */
internal class CreateOfferSetObserver(
    private val manager: WebRtcManager,
    private val cont: CancellableContinuation<Boolean>
) : EmptySdpObserver() {
    /**
     * Resumes true even when peerConnection is null and no transceiver was changed, so true only
     * means the set succeeded.
     */
    override fun onSetSuccess() {
        manager.peerConnection?.transceivers?.forEach {
            it.direction = RtpTransceiver.RtpTransceiverDirection.SEND_RECV
        }
        cont.resume(true, null)
    }

    override fun onSetFailure(p0: String?) {
        cont.resume(false, null)
    }
}
