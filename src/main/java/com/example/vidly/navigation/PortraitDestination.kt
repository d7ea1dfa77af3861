/*
 * Shows the portrait screen as a navigation destination, passing along the stored
 * NavHostController.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.image.tools.PortraitScreen

/**
 * 👤 PORTRAIT STUDIO DESTINATION
 */
internal class PortraitDestination(
    private val navController: NavHostController
) {
    /**
     * The scope and back-stack entry are ignored; the screen receives only the controller and
     * cannot read route arguments.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        PortraitScreen(
            navController = navController
        )
    }
}
