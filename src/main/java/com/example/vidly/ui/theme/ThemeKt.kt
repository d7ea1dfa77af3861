/*
 * Defines the app's Material 3 theme: fixed dark and light color schemes built from the shared
 * palette, and a composable that chooses one by a flag that defaults to the system setting.
 */
package com.example.vidly.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Slots not set here, such as tertiary or error, keep Material 3's default dark values.
 */
private val DarkColorScheme = darkColorScheme(
    primary = VidlyPurple,
    secondary = VidlyPurpleLight,
    background = VidlyDarkBackground,
    surface = VidlyDarkCard,
    onBackground = VidlyDarkText,
    onSurface = VidlyDarkText
)

private val LightColorScheme = lightColorScheme(
    primary = VidlyPurple,
    secondary = VidlyPurpleLight,
    background = VidlyLightBackground,
    surface = VidlyLightCard,
    onBackground = VidlyLightText,
    onSurface = VidlyLightText
)

@Composable
fun VidlyTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        typography = Typography,
        content = content
    )
}
