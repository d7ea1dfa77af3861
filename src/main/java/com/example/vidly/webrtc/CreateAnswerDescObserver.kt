package com.example.vidly.webrtc

import kotlinx.coroutines.CancellableContinuation

import org.webrtc.SessionDescription

/**
 * Observer for [PeerConnection.createAnswer].
 *
 * Resumes [cont] with the created description, or with null on failure.
 */
internal class CreateAnswerDescObserver(
    private val cont: CancellableContinuation<SessionDescription?>
) : EmptySdpObserver() {
    override fun onCreateSuccess(desc: SessionDescription?) {
        // A null desc on success resumes with null, same as a failure.
        cont.resume(desc, null)
    }

    override fun onCreateFailure(p0: String?) {
        cont.resume(null, null)
    }
}
