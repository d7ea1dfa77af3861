/*
 * Shows the background-editing screen as a navigation destination, passing along the stored
 * NavHostController.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.image.tools.BackgroundEditScreen

/**
 * BACKGROUND EDIT DESTINATION
 */
internal class BackgroundEditDestination(
    private val navController: NavHostController
) {
    /**
     * Callable like a composable function; neither the animation scope nor the back-stack entry is
     * read, so route arguments never reach the screen.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        BackgroundEditScreen(navController = navController)
    }
}
