/*
 * Shows a finished generation inside a dark card. A header row holds the badge, the title and a
 * close icon; below it come a 220dp media area and a text button leading to the history. The badge
 * text both labels the card and decides how the media is drawn: only the exact text "VIDEO" plays
 * the file through VideoPlayer, and anything else is loaded as a picture by Coil's AsyncImage.
 * Each callback is invoked only on its own tap.
 */
package com.example.vidly.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * The result card of a generation: the badge and title, the local file (played when badgeText is
 * "VIDEO", else shown as a picture), a close button (onDismiss) and a link to the history.
 */
@Composable
fun PreviewCard(path: String, badgeText: String, title: String, onDismiss: () -> Unit, onViewHistory: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF160B28))
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    badgeText,
                    modifier = Modifier.background(Color(0xFFF59E0B), RoundedCornerShape(8.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
                    color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold
                )
                // weight(1f) gives the title whatever width is left between the badge and the
                // close button, so a long title is squeezed instead of pushing the close icon off
                // the card.
                Text(title, modifier = Modifier.weight(1f).padding(horizontal = 8.dp), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = "بستن", tint = Color.White) }
            }
            Spacer(Modifier.height(8.dp))
            // Both branches share one modifier, so a video and a picture fill the same full-width,
            // 220dp-tall slot.
            val media = Modifier.fillMaxWidth().height(220.dp)
            // The comparison is exact and case-sensitive, so "video" or "Video" would go to
            // AsyncImage. VideoPlayer reloads its view only when path changes, so recomposing the
            // card does not restart playback.
            if (badgeText == "VIDEO") VideoPlayer(path, media) else AsyncImage(model = path, contentDescription = title, modifier = media)
            TextButton(onClick = onViewHistory) { Text("مشاهده در تاریخچه", color = Color(0xFFF59E0B), fontSize = 12.sp) }
        }
    }
}
