/*
 * Wraps the image-to-video screen in a class whose invoke matches the signature of a
 * navigation-compose route's content.
 */
package com.example.vidly.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class ImageToVideoDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, backStackEntry: androidx.navigation.NavBackStackEntry) {
        // The screen receives only the stored controller.
        com.example.vidly.ui.dashboard.video.tools.ImageToVideoScreen(navController)
    }
}
