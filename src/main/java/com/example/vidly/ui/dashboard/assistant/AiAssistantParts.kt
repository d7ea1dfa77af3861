/*
 * Provides two small presentational pieces for the assistant screen. The first is a header row
 * with a gradient circle around a brain icon, followed by a title and a one-line description of
 * what the assistant helps with. The second sets the text style for quick-action button labels.
 * Neither keeps state. PrimaryPurple and AccentGold are resolved from the same package, not
 * declared alongside them.
 */
package com.example.vidly.ui.dashboard.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The assistant's header card: the brain mark, its name and what it helps with. */
@Composable
fun BrainHeaderComponent() {
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // clip(CircleShape) comes before background, so the two-colour gradient is painted only
        // inside the 48dp circle; the 30dp icon is centred in it.
        Box(
            modifier = Modifier.size(48.dp).clip(CircleShape)
                .background(Brush.linearGradient(listOf(PrimaryPurple, AccentGold))),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Default.Psychology, contentDescription = null, tint = Color.White, modifier = Modifier.size(30.dp))
        }
        Spacer(Modifier.width(12.dp))
        // The title and the description are stacked to the right of the circle, with a 12dp gap
        // between them and the circle.
        Column {
            Text("Vidly AI Brain", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            Text("ایده‌پردازی، نوشتن پرامپت و راهنمای استودیوهای تصویر، ویدیو و صدا", color = Color.LightGray, fontSize = 11.sp)
        }
    }
}

/** The label of a quick-access button under the header. */
@Composable
fun ActionQuickBtnText(text: String) {
    // maxLines = 1 with an ellipsis keeps every quick button one line tall; a long label is cut
    // with an ellipsis instead of wrapping.
    Text(text, color = Color.White, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
