/*
 * Shows the music-creation screen as a navigation destination, passing along the stored
 * NavHostController.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.music.CreateMusicScreen

/**
 * 🎵 CREATE MUSIC DESTINATION
 */
internal class CreateMusicDestination(
    private val navController: NavHostController
) {
    /**
     * Operator invoke lets an instance be called directly; both parameters are ignored, so the
     * screen gets only the controller.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        CreateMusicScreen(navController = navController)
    }
}
