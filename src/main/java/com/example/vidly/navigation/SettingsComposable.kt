/*
 * Shows the settings screen, passing the navigation controller so the screen can move between
 * routes and go back using the same controller.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.vidly.ui.dashboard.profile.SettingsScreen

/**
 * Composable for the Settings screen.
 */
internal class SettingsComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SettingsScreen(navController)
    }
}
