/*
 * Lays out a 16 dp purple plus icon, a 6 dp gap and an 11 sp white Persian label as the content of
 * one row.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of the "add music" button; the row scope comes from the enclosing Button.
internal object VideoEditorScreenLambda11 {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Icon(imageVector = androidx.compose.material.icons.Icons.Default.Add, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(16.dp), tint = VidlyPurple)
        // Keeps the label 6 dp away from the icon, and without it the text would touch the icon.
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "افزودن موسیقی", color = androidx.compose.ui.graphics.Color.White, fontSize = 11.sp)
    }
}
