package com.example.vidly.features.voice_call

import com.example.vidly.webrtc.WebRtcManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * VoiceCallManager:
 * Coordinates the signaling (WebRTC) and audio coordination layers
 * (AudioEngine).
 */
class VoiceCallManager(
    private val webRtcManager: WebRtcManager,
    private val audioEngine: AudioEngine
) {

    /**
     * Initiates a voice call sequence
     */
    fun startCall(currentUserId: String, targetUserId: String) {
        // Runs before the launch, so the audio mode is already switched when initialize starts.
        // startCall returns without waiting for initialize.
        audioEngine.startAudio()
        GlobalScope.launch {
            // Passes true here, where acceptCall passes false. This runs in GlobalScope, so it is
            // not cancelled by endCall or any lifecycle.
            webRtcManager.initialize(
                currentUserId,
                targetUserId,
                true
            )
        }
    }

    /**
     * Accepts an incoming call from another peer
     */
    fun acceptCall(currentUserId: String, fromUserId: String) {
        audioEngine.startAudio()
        GlobalScope.launch {
            webRtcManager.initialize(
                currentUserId,
                fromUserId,
                false
            )
        }
    }

    /**
     * Hangs up the call by restoring the audio settings and closing the WebRTC connection.
     */
    fun endCall() {
        audioEngine.stopAudio()
        webRtcManager.closeConnection()
    }

    /** Dynamically toggles local microphone mute state */
    fun toggleMute(mute: Boolean) {
        audioEngine.setMicrophoneMute(mute)
    }

    /** Dynamically routes audio between speakerphone and phone earpiece */
    fun toggleSpeaker(on: Boolean) {
        audioEngine.setSpeakerphoneOn(on)
    }
}
