/*
 * Shows the image studio screen with a view model supplied at construction, so every invocation of
 * this destination reuses the same view model instance.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Lightweight helper class for handling image studio navigation
 */
internal class ImageStudioDestination(
    private val navController: NavHostController,
    private val imageStudioViewModel: com.example.vidly.ui.dashboard.image.viewmodel.ImageStudioViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The screen receives the stored controller and view model, while the scope and entry
        // parameters are ignored.
        com.example.vidly.ui.dashboard.image.ImageStudioScreen(
            navController = navController,
            viewModel = imageStudioViewModel
        )
    }
}
