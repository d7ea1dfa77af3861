package com.example.vidly.webrtc

import kotlinx.coroutines.CancellableContinuation

import org.webrtc.RtpTransceiver

/**
 * Observer for the local-description phase of the answerer flow.
 *
 * On success we:
 *   1. Force sendrecv on all transceivers.
 *   2. Resume [cont] with true.
 * On failure [cont] is resumed with false.
 */
internal class CreateAnswerSetObserver(
    private val manager: WebRtcManager,
    private val cont: CancellableContinuation<Boolean>
) : EmptySdpObserver() {
    /**
     * Directions are forced before resuming, so the awaiting coroutine sees sendrecv applied. With
     * no peerConnection it still resumes with true.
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
