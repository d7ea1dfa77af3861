/*
 * Shows the project category screen fixed to image projects, as a destination invoked with an
 * animation scope and back-stack entry.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.profile.ProjectCategoryScreen

/**
 * === CATEGORY DESTINATIONS ===
 */
internal class ImageProjectsDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The category is the fixed string "IMAGE", and the back-stack entry is never read.
        ProjectCategoryScreen(
            navController = navController,
            type = "IMAGE"
        )
    }
}
