/*
 * Shows the multi-image studio screen as a navigation destination, passing along the stored
 * NavHostController.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.image.tools.MultiStudioScreen

/**
 * 🖼️ MULTI STUDIO DESTINATION
 */
internal class MultiStudioDestination(
    private val navController: NavHostController
) {
    /**
     * Callable like a composable function; both parameters go unread, so route arguments never
     * reach the screen.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        MultiStudioScreen(
            navController = navController
        )
    }
}
