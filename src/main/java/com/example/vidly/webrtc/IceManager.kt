package com.example.vidly.webrtc

import android.content.Context
import android.util.Log
import java.util.ArrayDeque
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection

class IceManager(private val context: Context) {

    private val TAG = "VidlyWebRTC"
    /**
     * Candidates that arrive before a remote description exists are held here, because a
     * PeerConnection cannot apply them until then.
     */
    private val remoteIceQueue = ArrayDeque<IceCandidate>()
    private var isRemoteDescriptionSet = false

    /**
     * Returns a list of standard Google STUN and our custom TURN servers.
     */
    fun getIceServers(): List<PeerConnection.IceServer> {
        val iceServers = mutableListOf<PeerConnection.IceServer>()

        // Google STUN
        iceServers.add(
            PeerConnection.IceServer.builder("stun:stun.l.google.com:19302")
                .createIceServer()
        )

        // Custom STUN
        iceServers.add(
            PeerConnection.IceServer.builder("stun:media-relay.example:3478")
                .createIceServer()
        )

        // TURNS (TLS) over TCP port 443
        iceServers.add(
            PeerConnection.IceServer.builder("turns:media-relay.example:443?transport=tcp")
                .setUsername("vidly")
                .setPassword("YOUR_TURN_PASSWORD")
                .createIceServer()
        )

        // TURN over TCP port 443, addressed by IP
        iceServers.add(
            PeerConnection.IceServer.builder("turn:203.0.113.10:443?transport=tcp")
                .setUsername("vidly")
                .setPassword("YOUR_TURN_PASSWORD")
                .createIceServer()
        )

        // TURN over UDP
        iceServers.add(
            PeerConnection.IceServer.builder("turn:media-relay.example:3478?transport=udp")
                .setUsername("vidly")
                .setPassword("YOUR_TURN_PASSWORD")
                .createIceServer()
        )

        Log.i(TAG, "IceManager: Standard STUN & TURN servers configured.")
        return iceServers
    }

    /**
     * Queues a remote candidate until onRemoteDescriptionSet flushes it.
     */
    fun queueRemoteCandidate(candidate: IceCandidate) {
        // Always queues, even after isReady(). Callers must add candidates directly once ready, or
        // they wait until the next flush or clear().
        remoteIceQueue.add(candidate)
    }

    /**
     * Call this as soon as the remote description is successfully set.
     * Flushes any queued candidates to the provided PeerConnection.
     */
    fun onRemoteDescriptionSet(pc: PeerConnection) {
        // The flag is set before flushing, so isReady() is true even if some queued candidates
        // fail.
        isRemoteDescriptionSet = true
        while (remoteIceQueue.isNotEmpty()) {
            try {
                // removeFirst keeps arrival order. A failing candidate is logged and dropped, and
                // the rest are still applied.
                pc.addIceCandidate(remoteIceQueue.removeFirst())
            } catch (e: Exception) {
                Log.e(TAG, "Error adding queued candidate", e)
            }
        }
    }

    fun isReady(): Boolean = isRemoteDescriptionSet

    fun clear() {
        // Resets to the pre-negotiation state, so the next session queues candidates again.
        remoteIceQueue.clear()
        isRemoteDescriptionSet = false
    }
}
