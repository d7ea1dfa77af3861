/*
 * Draws the face-image slot of an effect card from one MutableState shared with the caller. When
 * the state holds a URI, Coil loads it to fill the slot, and a small close button sits on top of
 * the image. When the state is null, a placeholder icon and an upload prompt are shown instead.
 * Reading the state here means any change from either side recomposes the slot. This code only
 * ever writes null to the state, so choosing an image is left to the caller.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Face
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

@Composable
fun ColumnScope.ViralEffectCardContent(
    inputImageUri: MutableState<String?>
) {
    // The box takes all the space the parent allows, so the parent decides the slot's size and the
    // image crops to fit it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Reading .value inside composition subscribes this block to changes. Clearing the state
        // elsewhere therefore swaps in the placeholder.
        if (inputImageUri.value != null) {
            // The URI string is passed directly as the Coil model. Crop scales the image to cover
            // the whole box and cuts off any overflow, instead of leaving gaps.
            AsyncImage(
                model = inputImageUri.value,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // align is available because this is inside the Box scope. Modifier order matters
            // here: the 8dp padding is applied first, so the 26dp square and its translucent
            // rounded background sit 8dp in from the top-right corner.
            IconButton(
                onClick = { inputImageUri.value = null },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
                    .size(26.dp)
                    .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
            ) {
                // The 16dp glyph leaves a 5dp margin on each side inside the 26dp button.
                Icon(Icons.Default.Close, null, tint = Color.White, modifier = Modifier.size(16.dp))
            }
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Positional arguments here are contentDescription, modifier and tint.
                // PrimaryOrange resolves without an import.
                Icon(Icons.Default.Face, null, Modifier.size(32.dp), PrimaryOrange)
                Spacer(Modifier.height(6.dp))
                Text("عکس چهره خود را آپلود کنید", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
