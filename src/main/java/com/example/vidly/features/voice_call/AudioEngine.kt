package com.example.vidly.features.voice_call

import android.content.Context
import android.media.AudioManager

/**
 * AudioEngine:
 * Encapsulates Android AudioManager logic for dynamic call audio routing
 * (speakerphone, earpiece, microphone mute state, and MODE_IN_COMMUNICATION).
 */
class AudioEngine(private val context: Context) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Used by stopAudio when startAudio was never called, so the mode falls back to MODE_NORMAL.
     */
    private var originalMode: Int = AudioManager.MODE_NORMAL

    /** Prepares audio manager for voice chat mode */
    fun startAudio() {
        // Saved before switching so stopAudio can restore it. A second startAudio without
        // stopAudio in between would save MODE_IN_COMMUNICATION instead.
        originalMode = audioManager.mode
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = false // Start on earpiece
    }

    /** Cleans up audio manager settings upon call hang-up to restore system states */
    fun stopAudio() {
        audioManager.mode = originalMode
        // Speaker and mute are reset to fixed values rather than to their state before the call.
        audioManager.isSpeakerphoneOn = false
        audioManager.isMicrophoneMute = false
    }

    /** Routes audio to speakerphone or mobile earpiece */
    fun setSpeakerphoneOn(on: Boolean) {
        audioManager.isSpeakerphoneOn = on
    }

    /** Mutes or unmutes the outgoing mic stream */
    fun setMicrophoneMute(mute: Boolean) {
        audioManager.isMicrophoneMute = mute
    }

    /** Returns current speakerphone setting */
    fun isSpeakerphoneOn(): Boolean = audioManager.isSpeakerphoneOn
}
