/*
 * Renders a static section with a heading and four upload cards stacked beneath it. AssetUploader
 * picks the icon, title and subtitle for each card, and UploadCard lays out one card from them.
 * Both use the two file-private colors. No state is held and no click handler is attached, so the
 * cards are display only.
 */
package com.example.vidly.ui.dashboard.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Accent tint for both the leading icon and the trailing plus icon in every card; AssetCard is the
 * card's fill color.
 */
private val AssetPurple = Color(0xFF7038FF)
private val AssetCard = Color(0xFF1E1230)

@Composable
fun AssetUploader() {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text("مدیریت فایل‌ها", color = Color.White, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(12.dp))
        // Cards appear top to bottom in call order, separated by 10.dp spacers, with a 12.dp gap
        // below the heading.
        UploadCard(Icons.Default.AddAPhoto, "تصویر شخصیت اصلی", "آپلود عکس مرجع برای ساخت کاراکتر")
        Spacer(Modifier.height(10.dp))
        UploadCard(Icons.Default.Mic, "صدا", "ضبط یا انتخاب فایل صوتی")
        Spacer(Modifier.height(10.dp))
        UploadCard(Icons.Default.VideoLibrary, "ویدیوی مرجع", "آپلود ویدیو برای Remix یا تبدیل")
        Spacer(Modifier.height(10.dp))
        UploadCard(Icons.Default.MusicNote, "موسیقی", "انتخاب موزیک پس‌زمینه")
    }
}

@Composable
private fun UploadCard(
    icon: ImageVector,
    title: String,
    subtitle: String
) {
    // The 70.dp height is fixed, so the card does not grow with its text. Inside the 14.dp padding
    // this leaves 42.dp of height for the 30.dp icon and the two text lines.
    Card(
        modifier = Modifier.fillMaxWidth().height(70.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = AssetCard)
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icon, null, tint = AssetPurple, modifier = Modifier.size(30.dp))
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column all the width left after the icon, the spacer and
            // the plus icon, which pushes the plus icon to the row's end edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = Color.White)
                Spacer(Modifier.height(3.dp))
                Text(subtitle, color = Color.LightGray, style = MaterialTheme.typography.bodySmall)
            }
            Icon(Icons.Default.Add, null, tint = AssetPurple)
        }
    }
}
