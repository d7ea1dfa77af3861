/*
 * Shows the active voice profile in one row and hands the button's tap to onOpenVoices.
 */
package com.example.vidly.ui.dashboard.music

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.core.storage.VoiceProfile

/**
 * The voice chosen from the archive: its name and length, and a way back to the voices.
 */
@Composable
fun VoiceProfileCardContent(activeVoiceProfile: VoiceProfile?, onOpenVoices: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.RecordVoiceOver, contentDescription = null, tint = Color(0xFFF59E0B))
        Spacer(Modifier.width(10.dp))
        // weight(1f) lets the name column take the spare width, which pushes the button to the
        // row's end.
        Column(modifier = Modifier.weight(1f)) {
            // A null profile is allowed. The title becomes an empty string and the length on the
            // next line falls back to 0, so the row still draws.
            Text(activeVoiceProfile?.title.orEmpty(), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text("${activeVoiceProfile?.durationSec ?: 0} ثانیه نمونه صدا", color = Color.Gray, fontSize = 11.sp)
        }
        // The button only calls onOpenVoices; where that leads is up to the caller.
        TextButton(onClick = onOpenVoices) { Text("صداها", color = Color(0xFFF59E0B), fontSize = 12.sp) }
    }
}
