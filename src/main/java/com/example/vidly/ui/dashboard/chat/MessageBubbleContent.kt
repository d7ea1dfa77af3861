/*
 * Lays out the body of a chat bubble: the message text first, then an optional media attachment
 * chosen by the message's media type. The text direction is forced for each bubble from isRtl, but
 * the media players sit outside that override. Video and audio play only from a local file path,
 * while images go to Coil's AsyncImage with the raw string as its model.
 */
package com.example.vidly.ui.dashboard.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.example.vidly.core.ai.AiMessage
import com.example.vidly.ui.components.AudioPlayer
import com.example.vidly.ui.components.VideoPlayer

import java.io.File

import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun MessageBubbleContent(
    isRtl: Boolean,
    msg: AiMessage
) {

    Column(modifier = Modifier.padding(12.dp)) {

        // Only MessageText gets the LocalLayoutDirection override, so its TextAlign.Start resolves
        // to right for RTL and left for LTR, while the media below keeps the inherited direction.
        CompositionLocalProvider(
            LocalLayoutDirection provides if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr
        ) {
            MessageText(msg)
        }

        // A null, empty or whitespace-only URL skips both the spacer and the media, so text-only
        // messages get no trailing gap.
        msg.mediaUrl?.takeIf { it.isNotBlank() }?.let { media ->

            Spacer(Modifier.height(8.dp))

            // The match is on exact uppercase strings; any other value, including null, still adds
            // the spacer but renders nothing after it.
            when (msg.mediaType) {

                "IMAGE" -> {
                    AsyncImage(
                        model = media,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp)
                            .clip(RoundedCornerShape(14.dp)),
                        contentScale = ContentScale.Crop
                    )
                }
                "VIDEO" -> {
                    // The path is checked on disk at every recomposition, and a missing file shows
                    // a small gray notice in place of the player.
                    if (File(media).exists()) {
                        VideoPlayer(
                            media,
                            Modifier.fillMaxWidth().height(260.dp)
                        )
                    } else {
                        Text("فایل ویدیو در دسترس نیست", color = Color.Gray, fontSize = 11.sp)
                    }
                }

                "AUDIO" -> {
                    // Audio follows the same rule as video: it plays only when the local file
                    // exists.
                    if (File(media).exists()) {
                        AudioPlayer(media)
                    } else {
                        Text("فایل صوتی در دسترس نیست", color = Color.Gray, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}
