package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ProductScreenLambda1() {
    // contentDescription is null, so screen readers announce nothing for these icons.
    Icon(
        Icons.Default.Download,
        contentDescription = null,
        tint = Color.White
    )
}

@Composable
private fun ProductScreenLambda2() {
    Icon(
        Icons.Default.Share,
        contentDescription = null,
        tint = Color.White
    )
}

@Composable
private fun ProductScreenLambda3() {
    Icon(
        Icons.Default.Delete,
        contentDescription = null,
        tint = Color.Red
    )
}

@Composable
private fun ProductScreenLambda4() {
    // 14dp draws the close glyph well below the 24dp the material icon vectors are built at.
    Icon(
        Icons.Default.Close,
        contentDescription = null,
        tint = Color.White,
        modifier = Modifier.size(14.dp)
    )
}

@Composable
private fun ProductScreenLambda5() {
    // Gray at 11sp sets this apart from regular content text.
    Text(
        text = "مثلاً: نور نرم استودیویی، پس\u200Cزمینه مرمر، حس لوکس کاتالوگ...",
        color = Color.Gray,
        fontSize = 11.sp
    )
}

// Shared, capture-free composable lambdas used by the product screen.
internal val productLambda1: @Composable () -> Unit = { ProductScreenLambda1() }

/**
 * Each top-level val holds a single lambda instance, so passing one never creates a new argument
 * on recomposition.
 */
internal val productLambda2: @Composable () -> Unit = { ProductScreenLambda2() }

internal val productLambda3: @Composable () -> Unit = { ProductScreenLambda3() }

internal val productLambda4: @Composable () -> Unit = { ProductScreenLambda4() }

internal val productLambda5: @Composable () -> Unit = { ProductScreenLambda5() }
