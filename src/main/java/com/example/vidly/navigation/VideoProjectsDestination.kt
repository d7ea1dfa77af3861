/*
 * Shows the project-category screen with its category fixed to video projects, passing along the
 * stored NavHostController.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.profile.ProjectCategoryScreen

/**
 * Lightweight helper class for handling project category navigation
 */
internal class VideoProjectsDestination(private val navController: NavHostController) {
    
    /**
     * The scope and back-stack entry go unread, so the category cannot come from the route.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The type is always the literal "VIDEO"; showing another category would take a different
        // value here.
        ProjectCategoryScreen(
            navController = navController,
            type = "VIDEO"
        )
    }
}
