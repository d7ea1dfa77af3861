/*
 * Shows the input image area, and what it draws depends on whether the shared inputImageUri state
 * holds a value. With a URI it fills the box with the image and adds a delete button on top.
 * Without one it shows a centered icon and hint text. The caller owns the state: this composable
 * only reads it and clears it, so setting a URI is left to other code that holds the same
 * MutableState. The state is read during composition, so clearing it recomposes this box into the
 * empty hint.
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
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Delete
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
internal fun ColumnScope.multiStudioImageContent(inputImageUri: MutableState<String?>) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (inputImageUri.value != null) {
            // AsyncImage loads the URI asynchronously. ContentScale.Crop fills the whole box, so
            // images with a different aspect ratio lose their edges.
            val uri = inputImageUri.value
            AsyncImage(model = uri, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // The button is declared after the image, so it is drawn on top of it. Its click sets
            // the state to null, and that is this composable's only way back to the empty hint.
            // The translucent black background keeps the white icon visible on light images.
            IconButton(onClick = { inputImageUri.value = null }, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp).size(28.dp).background(Color.Black.copy(alpha = 0.65f), RoundedCornerShape(10.dp))) { Icon(Icons.Default.Delete, null, tint = Color.White, modifier = Modifier.size(14.dp)) }
        } else {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.Cameraswitch, null, modifier = Modifier.size(36.dp), tint = PrimaryOrange)
                Spacer(modifier = Modifier.height(8.dp))
                // Both texts are for display only: this composable has no click, drag or file
                // handling and checks no format or size.
                Text("عکس را بکشید یا انتخاب کنید", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text("JPG، PNG، WEBP، حداکثر ۶ مگابایت", color = Color.Gray, fontSize = 10.sp)
            }
        }
    }
}
