/*
 * Shows the project category screen for the navigation controller.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.vidly.ui.dashboard.profile.ProjectCategoryScreen

/**
 * Composable for the Project Category screen.
 */
internal class ProjectCategoryComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The category is always the fixed value "MUSIC"; nothing from the back stack entry
        // changes it.
        ProjectCategoryScreen(navController, "MUSIC")
    }
}
