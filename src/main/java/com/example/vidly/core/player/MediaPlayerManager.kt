package com.example.vidly.core.player

import android.media.MediaPlayer

/**
 * Wraps a single android.media.MediaPlayer instance for audio playback.
 */
class MediaPlayerManager {
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Starts audio playback from the given path.
     * Stops and releases any existing player first.
     */
    fun playAudio(path: String, onComplete: (() -> Unit)? = null) {
        // Release any earlier player before replacing the field, so an earlier native player is
        // not left holding resources or still playing.
        stopAudio()
        mediaPlayer = MediaPlayer().apply {
            try {
                setDataSource(path)
                // prepare() is synchronous. If setDataSource or prepare throws, the field stays null
                // because stopAudio already cleared it, and this new player is released.
                prepare()
            } catch (e: Exception) {
                release()
                throw e
            }
            setOnCompletionListener {
                onComplete?.invoke()
            }
            start()
        }
    }

    /**
     * Pauses the playback if it is active.
     */
    fun pauseAudio() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.pause()
            }
        }
    }

    /**
     * Resumes a paused playback.
     */
    fun resumeAudio() {
        mediaPlayer?.let {
            if (!it.isPlaying) {
                it.start()
            }
        }
    }

    /**
     * Toggles play vs pause.
     */
    fun toggleAudio() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.pause()
            } else {
                it.start()
            }
        }
    }

    /**
     * Stops playback and releases the player.
     */
    fun stopAudio() {
        mediaPlayer?.let {
            try {
                if (it.isPlaying) {
                    it.stop()
                }
            } catch (e: Exception) {
                // Ignore native stop crashes
            }
            // Runs even when stop() threw, so release is always attempted.
            it.release()
        }
        mediaPlayer = null
    }

    /**
     * With no player, for example after stopAudio, these read false and 0.
     */
    val isPlaying: Boolean
        get() = mediaPlayer?.isPlaying ?: false

    val currentPosition: Int
        get() = mediaPlayer?.currentPosition ?: 0

    val duration: Int
        get() = mediaPlayer?.duration ?: 0

    fun seekTo(position: Int) {
        mediaPlayer?.seekTo(position)
    }

    fun release() {
        stopAudio()
    }
}
