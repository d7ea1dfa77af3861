/*
 * Renders the Personal Voice card body inside its own padded column. A header row shows an info
 * icon beside a fixed bold heading, and a smaller grey paragraph below it is built around the
 * title of the voice held in selectedPersonalVoice. The card only reads that state and never
 * writes it. Because it reads the state during composition, the paragraph is redrawn whenever
 * another part of the UI changes the selection.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.core.storage.VoiceProfile

// ── Personal Voice card ───────────────────────────────────────────────────────

@Composable
internal fun ColumnScope.PersonalVoiceCardContent(
    selectedPersonalVoice: MutableState<VoiceProfile?>,
) {
    // The receiver is the caller's ColumnScope, but the content is laid out in a nested Column
    // with 14 dp padding on every side.
    Column(modifier = Modifier.padding(14.dp)) {
        // CenterVertically lines up the 20 dp icon with the middle of the 13 sp heading instead of
        // its top edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it and read only the heading.
            Icon(
                Icons.Default.Info,
                contentDescription = null,
                modifier = Modifier.size(size = 20.dp),
                tint = PrimaryOrange,
            )
            // Fixed 8 dp horizontal gap between the icon and the heading.
            Spacer(modifier = Modifier.width(width = 8.dp))
            Text(
                text = "\u0627\u0637\u0644\u0627\u0639\u06cc\u0647 \u0639\u062f\u0645 \u0627\u0646\u062a\u0642\u0627\u0644 \u0635\u062f\u0627\u06cc \u0634\u062e\u0635\u06cc",
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
            )
        }
        // Fixed 6 dp vertical gap separating the header row from the explanation paragraph.
        Spacer(modifier = Modifier.height(height = 6.dp))
        // Reading .value here subscribes this composable to the state, so picking another voice
        // recomposes the paragraph with the new title.
        val voice = selectedPersonalVoice.value
        // The voice title is concatenated between two fixed literals. A 16 sp line height on 11 sp
        // text adds spacing between the lines of this long paragraph.
        Text(
            text = (("\u0646\u0645\u0648\u0646\u0647 \u0635\u062f\u0627\u06cc \u00ab" + (if (voice != null) voice.title else null)) +
                    "\u00bb \u062f\u0631 \u062d\u0627\u0641\u0638\u0647 \u0645\u062d\u0644\u06cc \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc \u0645\u06cc\u200c\u0634\u0648\u062f. \u0645\u062f\u0644\u200c\u0647\u0627\u06cc \u062a\u0648\u0644\u06cc\u062f \u0648\u06cc\u062f\u06cc\u0648 (Grok/Veo/Wan) \u062f\u0631 \u0627\u06cc\u0646 \u0641\u0627\u0632 \u0627\u0632 Lip-Sync \u0635\u062f\u0627\u06cc \u0627\u062e\u062a\u0635\u0627\u0635\u06cc \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0646\u0645\u06cc\u200c\u06a9\u0646\u0646\u062f\u061b \u0628\u0646\u0627\u0628\u0631\u0627\u06cc\u0646 \u0635\u062f\u0627\u06cc \u0634\u062e\u0635\u06cc \u0634\u0645\u0627 \u0628\u0647 \u0633\u0631\u0648\u0631 \u062e\u0627\u0631\u062c\u06cc \u0627\u0631\u0633\u0627\u0644 \u0646\u0645\u06cc\u200c\u0634\u0648\u062f."),
            fontSize = 11.sp,
            color = Color.LightGray,
            lineHeight = 16.sp,
        )
    }
}
