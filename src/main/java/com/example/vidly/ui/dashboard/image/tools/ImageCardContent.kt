/*
 * Draws the body of the image-picker card. It shows either a preview of the chosen image with a
 * clear button, or an empty-state prompt when no image is chosen. The card reads and writes the
 * shared inputImageUri state. Because that state is read during composition, setting it to null
 * from the clear button recomposes the card into the prompt.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

class ImageCardContent(
    private val inputImageUri: MutableState<String?>
) {
    @Composable
    fun ColumnScope.invoke() {
        // The box fills its parent and centres its children. The clear button overrides this with
        // align(TopEnd).
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Only null selects the empty state. Any non-null string, even a blank one, goes to
            // AsyncImage.
            if (inputImageUri.value != null) {
                // ContentScale.Fit keeps the whole image visible at its own aspect ratio, leaving
                // empty bands inside the box where the ratios differ.
                AsyncImage(
                    model = inputImageUri.value,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
                // Modifier order matters here: padding comes before size and background, so the
                // 28dp dark rounded square sits 8dp in from the top-right corner rather than being
                // shrunk by the padding.
                IconButton(
                    onClick = { inputImageUri.value = null },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .size(28.dp)
                        .background(Color.Black.copy(alpha = 0.65f), RoundedCornerShape(10.dp))
                ) {
                    `ComposableSingletons$ImageEditScreenKt`.closeIcon()
                }
            } else {
                // The formats and 6MB limit are shown as text only; nothing in this class checks
                // the chosen file against them.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(Icons.Default.ContentCut, null, Modifier.size(36.dp), tint = PrimaryOrange)
                    Spacer(Modifier.height(8.dp))
                    Text("عکس را بکشید یا کلیک کنید", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text("JPG، PNG، WEBP، HEIC تا 6MB. عکس دوربین موبایل هم قبول است", color = Color.Gray, fontSize = 10.sp)
                }
            }
        }
    }
}
