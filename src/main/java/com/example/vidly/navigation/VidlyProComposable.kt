/*
 * Shows the Vidly Pro screen and hands it the navigation controller, so the screen's own
 * navigation runs through that controller.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.vidly.ui.dashboard.profile.VidlyProScreen

/**
 * Composable for the Vidly Pro screen.
 */
internal class VidlyProComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        VidlyProScreen(navController)
    }
}
