/*
 * Shows the image-quality screen as a navigation destination, passing along the stored
 * NavHostController.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.image.tools.ImageQualityScreen

/**
 * ✨ IMAGE QUALITY DESTINATION
 */
internal class ImageQualityDestination(
    private val navController: NavHostController
) {
    /**
     * Operator invoke lets an instance be called directly; the animation scope and back-stack
     * entry are never read.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        ImageQualityScreen(
            navController = navController
        )
    }
}
