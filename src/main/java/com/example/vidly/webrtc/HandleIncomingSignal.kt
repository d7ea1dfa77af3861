package com.example.vidly.webrtc

import kotlinx.coroutines.sync.withLock

/**
 * Dispatches every incoming WebRTC signaling event.
 *
 * Supported [type] values:
 *   offer        → [handleOffer]  (acquires pcMutex — offerer SDP arrived)
 *   answer       → [handleAnswer] (acquires pcMutex — callee accepted)
 *   ice          → [handleRemoteCandidate]
 *   call_ended   → [teardownInternal] (acquires pcMutex)
 *   call_rejected→ [teardownInternal] (acquires pcMutex)
 * Any other type is ignored.
 */
internal suspend fun WebRtcManager.dispatchIncomingSignal(
    type: String, data: String, from: String, sessionType: String
) {
    // ICE candidates skip pcMutex, so they never wait behind an offer or answer. Both end signals
    // tear down the current connectionGeneration.
    when (type) {
        "offer"        -> pcMutex.withLock { handleOffer(data, from, sessionType) }
        "answer"       -> pcMutex.withLock { handleAnswer(data) }
        "ice"          -> handleRemoteCandidate(data)
        "call_ended",
        "call_rejected"-> pcMutex.withLock { teardownInternal(connectionGeneration) }
    }
}
