/*
 * Shows the chat list screen for the current user, passing the navigation controller through so
 * the list screen can navigate onward.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.vidly.core.user.UserManager
import com.example.vidly.ui.dashboard.chat.VidlyChatListScreen

/**
 * Composable for the Chat List screen.
 */
internal class ChatListComposable(
    private val userManager: UserManager,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // With no current user the id falls back to 0, so the screen receives "0".
        val userId = userManager.getUser()?.id ?: 0
        VidlyChatListScreen(navController, userId.toString())
    }
}
