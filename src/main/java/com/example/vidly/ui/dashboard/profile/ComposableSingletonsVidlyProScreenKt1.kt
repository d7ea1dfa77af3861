/*
 * Draws a single small bold label in GoldPrimary at 10 sp, padded 8 dp horizontally and 4 dp
 * vertically.
 */
package com.example.vidly.ui.dashboard.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As a top-level val, one lambda instance is created with the file and shared by every caller.
 */
internal val ComposableSingletonsVidlyProScreenKt1: @Composable () -> Unit = {
    Text(text = "\u0648\u0627\u062d\u062f \u0631\u0633\u0645\u06cc \u0645\u0635\u0631\u0641", modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = GoldPrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
}
