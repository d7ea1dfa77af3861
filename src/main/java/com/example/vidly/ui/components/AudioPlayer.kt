/*
 * Plays one audio source through a single MediaPlayer tied to the current url. The player is
 * created when the url is first shown, prepared on the first play tap, and released by the
 * DisposableEffect when the url changes or the player leaves composition. The isPlaying and
 * isPrepared flags drive the button icon and decide whether the next tap pauses, starts, or sets
 * the source first.
 */
package com.example.vidly.ui.components

import android.media.MediaPlayer
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Plays an audio file path or URL with a play/pause button; shows nothing while url is null.
 */
@Composable
fun AudioPlayer(url: String?) {
    // Returning early is a different composition path, so the remembered player leaves composition
    // and its DisposableEffect releases it.
    if (url == null) return
    var isPlaying by remember(url) { mutableStateOf(false) }
    var isPrepared by remember(url) { mutableStateOf(false) }
    // Keying on url gives each url a new player and resets both flags. The old player is released
    // by the effect keyed on the same url.
    val player = remember(url) { MediaPlayer() }
    DisposableEffect(url) {
        // On completion only the icon resets. isPrepared stays true, so the next start plays again
        // from the beginning.
        player.setOnCompletionListener { isPlaying = false }
        onDispose { player.release() }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF1A1028))
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = {
            try {
                if (isPlaying) {
                    player.pause()
                    isPlaying = false
                } else {
                    if (!isPrepared) {
                        // reset returns the player to idle, so setDataSource is allowed even after
                        // a failed earlier attempt.
                        player.reset()
                        player.setDataSource(url)
                        // prepare is synchronous, so the tap's handler returns only once the
                        // source is ready to play.
                        player.prepare()
                        isPrepared = true
                    }
                    player.start()
                    isPlaying = true
                }
            } catch (e: Exception) {
                // isPrepared stays false after a failure, so the next tap tries the setup again.
                Log.e("VidlyAudioPlayer", "Playback failed for $url: ${e.message}")
                isPlaying = false
            }
        }) {
            Icon(
                if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (isPlaying) "توقف" else "پخش",
                tint = Color.White
            )
        }
        Spacer(Modifier.width(8.dp))
        // Only the last path segment is shown, for example "/data/music/song.mp3" shows as
        // "song.mp3".
        Text(url.substringAfterLast('/'), color = Color.White, fontSize = 13.sp, maxLines = 1)
    }
}
