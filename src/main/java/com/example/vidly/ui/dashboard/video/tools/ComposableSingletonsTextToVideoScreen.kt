/*
 * Keeps two composable lambdas in a singleton, each created once and shared. One is a gray 12 sp
 * placeholder text showing a fixed example prompt, and the other is a red close icon with no
 * content description.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$TextToVideoScreenKt` {
    internal val promptPlaceholder: @Composable () -> Unit = {
        androidx.compose.material3.Text(text = "مثلاً زنی با لباس محلی در جنگل‌های شمال در حال قدم زدن با زوم آرام دوربین...", color = androidx.compose.ui.graphics.Color.Gray, fontSize = 12.sp)
    }

    internal val closeIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Default.Close, contentDescription = null, tint = androidx.compose.ui.graphics.Color.Red)
    }
}
