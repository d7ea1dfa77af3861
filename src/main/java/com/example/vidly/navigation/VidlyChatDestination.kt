/*
 * Shows the chat screen as a navigation destination, passing along the stored NavHostController.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.chat.VidlyChatScreen

/**
 * 🤖 VIDLY CHAT DESTINATION
 */
internal class VidlyChatDestination(
    private val navController: NavHostController
) {
    /**
     * Callable like a composable function; neither the animation scope nor the back-stack entry is
     * read, so the screen sees no route arguments.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        VidlyChatScreen(
            navController = navController
        )
    }
}
