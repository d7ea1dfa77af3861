/*
 * A stateless row of three evenly spaced icon buttons for voice typing, audio recording and image
 * sending. The caller owns the listening and recording flags and passes them in. Each tap is only
 * forwarded to the matching callback. The flags change only how the icons look: red marks an
 * active mode and white an idle one.
 */
package com.example.vidly.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun MediaInputBar(
    listening: Boolean,
    recording: Boolean,
    onVoiceText: () -> Unit,
    onRecord: () -> Unit,
    onImage: () -> Unit
) {
    // SpaceEvenly leaves equal gaps between the buttons and at both edges, so the buttons stay
    // centred in the full width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        IconButton(onClick = { onVoiceText() }) {
            Icon(
                Icons.Default.RecordVoiceOver,
                contentDescription = "تایپ صوتی",
                tint = if (listening) Color.Red else Color.White
            )
        }
        // The same onRecord callback fires in both states, so the caller alone decides whether a
        // tap starts or stops recording.
        IconButton(onClick = { onRecord() }) {
            Icon(
                if (recording) Icons.Default.Stop else Icons.Default.Mic,
                contentDescription = "ضبط صدا",
                tint = if (recording) Color.Red else Color.White
            )
        }
        // The image button has no state input, so it always stays white.
        IconButton(onClick = { onImage() }, content = {
            Icon(Icons.Default.Image, contentDescription = "ارسال عکس", tint = Color.White)
        })
    }
}
