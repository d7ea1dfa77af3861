/*
 * Shows the product screen as a navigation destination, passing along the stored
 * NavHostController.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.image.tools.ProductScreen

/**
 * 📦 PRODUCT STUDIO DESTINATION
 */
internal class ProductDestination(
    private val navController: NavHostController
) {
    /**
     * Operator invoke lets an instance be called directly; neither parameter is read, so
     * back-stack arguments are dropped.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        ProductScreen(
            navController = navController
        )
    }
}
