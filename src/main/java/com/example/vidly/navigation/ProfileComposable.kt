/*
 * Shows the profile screen with the navigation controller, so navigation from that screen goes
 * through the same controller that hosts this route.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.vidly.ui.dashboard.profile.ProfileScreen

/**
 * Composable for the Profile screen.
 */
internal class ProfileComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        ProfileScreen(navController)
    }
}
