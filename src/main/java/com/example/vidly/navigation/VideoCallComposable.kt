/*
 * Starts the video call screen by reading the target user and call role from the route arguments,
 * adding the current user's id and a back action that never leaves the user without a destination.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.vidly.core.user.UserManager
import com.example.vidly.ui.dashboard.chat.VideoCallScreen

/**
 * Composable for the Video Call screen.
 */
internal class VideoCallComposable(
    private val userManager: UserManager,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing target id becomes "0".
        val targetUserId = backStackEntry.arguments?.getString("targetUserId") ?: "0"
        // Only a case-insensitive "true" parses to true and any other string to false; a missing
        // argument defaults to true.
        val isOffer = backStackEntry.arguments?.getString("isOffer")?.toBoolean() ?: true
        val userId = userManager.getUser()?.id ?: 0

        // Falls back to the dashboard when there is nothing to pop back to
        val onBack: () -> Unit = remember(navController) {
            {
                // popBackStack reports false when nothing was popped.
                if (!navController.popBackStack()) {
                    navController.navigate("dashboard")
                }
            }
        }

        VideoCallScreen(
            currentUserId = userId.toString(),
            targetUserId = targetUserId,
            isOffer = isOffer,
            onBack = onBack
        )
    }
}
