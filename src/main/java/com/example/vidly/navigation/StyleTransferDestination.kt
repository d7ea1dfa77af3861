/*
 * Shows the style-transfer screen as a navigation destination, passing along the stored
 * NavHostController.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.image.tools.StyleTransferScreen

/**
 * 🔗 STYLE TRANSFER DESTINATION
 */
internal class StyleTransferDestination(
    private val navController: NavHostController
) {
    /**
     * Both parameters are accepted but never read, so the screen gets only the controller, not any
     * route arguments or animation scope.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        StyleTransferScreen(
            navController = navController
        )
    }
}
