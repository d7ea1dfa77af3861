package com.example.vidly.webrtc

import kotlinx.coroutines.sync.withLock

/**
 * Acquires [pcMutex] and creates the SDP answer.
 * Launched from [startLocalMedia].
 */
internal suspend fun WebRtcManager.startLocalMediaAnswer() {
    // pcMutex keeps this answer from interleaving with offers, answers or teardowns.
    pcMutex.withLock { createAnswerInternal() }
}
