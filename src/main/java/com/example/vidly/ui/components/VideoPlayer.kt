/*
 * Wraps an Android VideoView in Compose. The view is created once and reloaded only when the path
 * changes. Its tag records the path it was loaded with, and update compares against the tag so
 * that recompositions do not restart playback.
 */
package com.example.vidly.ui.components

import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Plays a video file path or URL in a VideoView with the system's playback controls.
 */
@Composable
fun VideoPlayer(path: String, modifier: Modifier = Modifier) {
    AndroidView(
        modifier = modifier,
        factory = { context ->
            VideoView(context).apply {
                // The controller is anchored to this VideoView so its playback controls appear
                // over the video.
                setMediaController(MediaController(context).also { it.setAnchorView(this) })
                setVideoPath(path)
                tag = path
                setOnPreparedListener { it.isLooping = false }
            }
        },
        update = { view ->
            if (view.tag != path) {
                view.tag = path
                view.setVideoPath(path)
            }
        }
    )
}
