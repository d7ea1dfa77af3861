/*
 * Shows the history screen as a navigation destination, passing along the stored
 * NavHostController.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.profile.HistoryScreen

/**
 * === PROFILE DESTINATIONS ===
 */
internal class HistoryDestination(
    private val navController: NavHostController
) {
    /**
     * Neither argument is read: the back-stack entry's arguments and the animation scope are
     * dropped, and the screen receives just the controller.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        HistoryScreen(
            navController = navController
        )
    }
}
