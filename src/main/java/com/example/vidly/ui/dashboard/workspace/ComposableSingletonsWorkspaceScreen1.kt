/*
 * Draws the Material back-arrow icon with a fixed content description and the default tint, as a
 * reusable composable lambda.
 */
package com.example.vidly.ui.dashboard.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val workspaceBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "بازگشت",
    )
}
