/*
 * Defines two badge size presets and a "Vidly Pro" label whose opacity pulses without end. An
 * infinite transition moves alpha from 0.6 to 1 over 1200ms and then back, so one full pulse lasts
 * 2.4 seconds. The caller supplies the background colour and horizontal padding; the preset
 * supplies only the font size.
 */
package com.example.vidly.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each preset carries only a font size; padding, colours and background come from the call site.
 */
enum class VidlyProBadgeSize(val fontSize: TextUnit) { SMALL(11.sp), LARGE(15.sp) }

/**
 * The "Vidly Pro" mark with a slow pulse; onLight picks the gold text for a light or coloured
 * background, else white.
 */
@Composable
fun VidlyProBadgeAnimated(size: VidlyProBadgeSize, onLight: Boolean, bgColor: Color, horizontalPadding: Dp) {
    val pulse by rememberInfiniteTransition(label = "pro").animateFloat(
        0.6f, 1f, infiniteRepeatable(tween(1200), RepeatMode.Reverse), label = "pro-alpha"
    )
    Text(
        "Vidly Pro",
        modifier = Modifier.background(bgColor).padding(horizontal = horizontalPadding, vertical = 6.dp).alpha(pulse),
        color = if (onLight) Color(0xFFF59E0B) else Color.White,
        fontSize = size.fontSize,
        fontWeight = FontWeight.Bold
    )
}
