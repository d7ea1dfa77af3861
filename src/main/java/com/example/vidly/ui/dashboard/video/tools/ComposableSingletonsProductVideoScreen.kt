/*
 * Holds three composable lambdas as fields of a singleton object, so each is built once when the
 * object initializes and the same instance is reused by every caller. Two of them only call
 * ProductVideoScreenLambda1 and ProductVideoScreenLambda2, and the third draws a small white close
 * icon.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$ProductVideoScreenKt` {
    internal val shoppingBagIcon: @Composable () -> Unit = {
        ProductVideoScreenLambda1()
    }

    internal val volumeUpIcon: @Composable () -> Unit = {
        ProductVideoScreenLambda2()
    }

    internal val closeIcon: @Composable () -> Unit = {
        Icon(imageVector = androidx.compose.material.icons.Icons.Default.Close, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(12.dp), tint = androidx.compose.ui.graphics.Color.White)
    }
}
