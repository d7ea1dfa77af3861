/*
 * Connects the dashboard route to the graph. When invoked, it renders DashboardScreen with the
 * shared NavHostController, which the screen uses to move to other routes.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.DashboardScreen

class DashboardDestination(
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        DashboardScreen(
            navController = navController,
        )
    }
}
