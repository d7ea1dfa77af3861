/*
 * Stores a prompt placeholder and a close icon as composable lambdas in a singleton, each created
 * once when the object is first initialized. The placeholder shows a fixed Persian example prompt
 * in gray at 12 sp.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$VideoEditScreenKt` {
    internal val promptPlaceholder: @Composable () -> Unit = {
        androidx.compose.material3.Text(text = "مثلاً: دختری با پالتوی زرد در باران توکیو با زوم سریع دوربین...", color = androidx.compose.ui.graphics.Color.Gray, fontSize = 12.sp)
    }

    /**
     * The close icon is shrunk to 12 dp and tinted white, and its null contentDescription marks it
     * as decorative for accessibility services.
     */
    internal val closeIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Default.Close, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(12.dp), tint = androidx.compose.ui.graphics.Color.White)
    }
}
