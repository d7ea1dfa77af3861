package com.example.vidly

import androidx.compose.runtime.Composable
import com.example.vidly.navigation.AppNavigation
import com.example.vidly.ui.theme.ThemeManager
import com.example.vidly.ui.theme.VidlyTheme

/**
 * The app's root: the theme follows ThemeManager's dark-mode switch, around the navigation graph.
 */
@Composable
fun VidlyApp() {
    VidlyTheme(darkTheme = ThemeManager.isDarkMode) {
        AppNavigation()
    }
}
