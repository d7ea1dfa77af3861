/*
 * A tappable row that starts image picking through onClick and previews the current choice. It
 * keeps no state of its own: selectedImagePath decides both the 48dp thumbnail and the label. The
 * preview therefore changes only after the caller passes in a new path.
 */
package com.example.vidly.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * A row that opens the image picker (onClick), showing the chosen picture once there is one.
 */
@Composable
fun VidlyImagePickerButton(selectedImagePath: String?, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = Color(0xFF22133B)
    ) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The Box clips to a rounded square, so the cropped picture and the placeholder icon
            // share the same 48dp frame.
            Box(Modifier.size(48.dp).clip(RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) {
                if (selectedImagePath != null) {
                    // ContentScale.Crop fills the whole square and cuts off what overflows,
                    // instead of leaving bars around a picture with a different shape.
                    AsyncImage(model = selectedImagePath, contentDescription = null, modifier = Modifier.size(48.dp), contentScale = ContentScale.Crop)
                } else {
                    Icon(Icons.Default.AddPhotoAlternate, contentDescription = null, tint = Color(0xFFF59E0B))
                }
            }
            Spacer(Modifier.width(10.dp))
            // The label uses the same null check as the thumbnail, so the text and the picture
            // always agree about whether a choice exists.
            Text(if (selectedImagePath != null) "عکس انتخاب شد (تغییر)" else "انتخاب عکس چهره", color = Color.White, fontSize = 13.sp)
        }
    }
}
