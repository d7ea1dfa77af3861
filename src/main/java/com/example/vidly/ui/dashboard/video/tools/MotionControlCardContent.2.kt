/*
 * Renders the subject slot of a motion control card from a caller-owned MutableState holding an
 * image URI string. When the state is non-null, the image loads asynchronously and fills the box,
 * and a close button writes null back to that same state. Because the state is read during
 * composition, that write recomposes the card into the prompt branch. When the state is null, a
 * centered icon and two lines of text are shown instead.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.AccessibilityNew
import androidx.compose.material.icons.filled.Close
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

// Subject card: shows the picked image with a clear button, or an upload prompt when none is set.
@Composable
internal fun ColumnScope.MotionControlCardContent(subjectImageUri: MutableState<String?>) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Reading value here subscribes this composable to the state, so a change from either the
        // caller or the close button switches branches.
        if (subjectImageUri.value != null) {
            // Crop scaling fills the whole box and cuts off edges when the aspect ratios differ.
            AsyncImage(
                model = subjectImageUri.value,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Declared after the image so it draws on top, pinned to the Box's top-end corner.
            IconButton(
                onClick = { subjectImageUri.value = null },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
                    .size(28.dp)
                    .background(Color.Black.copy(0.65f), RoundedCornerShape(10.dp))
            ) { Icon(Icons.Default.Close, null, tint = Color.White, modifier = Modifier.size(16.dp)) }
        } else {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.AccessibilityNew, null, modifier = Modifier.size(36.dp), tint = PrimaryOrange)
                Spacer(modifier = Modifier.height(6.dp))
                Text("عکس سوژه را بکشید یا کلیک کنید", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text("JPG یا PNG با وضوح بالاتنه", color = Color.Gray, fontSize = 10.sp)
            }
        }
    }
}
