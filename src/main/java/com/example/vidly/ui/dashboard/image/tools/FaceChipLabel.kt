/*
 * Shows the face chip's label, whose text and colour both switch on whether a face URI is
 * currently selected.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
internal fun FaceChipLabel(selectedFaceUri: MutableState<String?>) {
    // Both branches read the same state, so changing selectedFaceUri recomposes this text.
    Text(
        text = "👤 " + if (selectedFaceUri.value != null) "چهره فعال" else "هویت چهره",
        color = if (selectedFaceUri.value != null) PrimaryOrange else Color.White,
        fontSize = 11.sp
    )
}
