/*
 * Shows the image-creation screen as a navigation destination, passing along the stored
 * NavHostController.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.image.tools.ImageCreateScreen

/**
 * 🎨 IMAGE CREATE DESTINATION
 */
internal class ImageCreateDestination(
    private val navController: NavHostController
) {
    /**
     * Callable like a composable function; the scope and back-stack entry go unread, so the screen
     * cannot see route arguments.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        ImageCreateScreen(
            navController = navController
        )
    }
}
