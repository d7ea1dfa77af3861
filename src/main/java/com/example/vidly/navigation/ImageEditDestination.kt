/*
 * Shows the image-editing screen as a navigation destination, passing along the stored
 * NavHostController.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.image.tools.ImageEditScreen

/**
 * 🎨 IMAGE EDIT DESTINATION
 */
internal class ImageEditDestination(
    private val navController: NavHostController
) {
    /**
     * Both parameters are ignored; any argument carried by the back-stack entry is not forwarded
     * to the screen.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        ImageEditScreen(
            navController = navController
        )
    }
}
