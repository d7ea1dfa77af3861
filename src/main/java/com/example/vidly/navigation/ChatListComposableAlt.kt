/*
 * Builds the chat list screen exactly as ChatListComposable does, from the current user's id and
 * the navigation controller.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.vidly.core.user.UserManager
import com.example.vidly.ui.dashboard.chat.VidlyChatListScreen

/**
 * Composable for the Chat List screen, registered under a second route.
 */
internal class ChatListComposableAlt(
    private val userManager: UserManager,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The id is read on each recomposition; with no user it becomes 0 and is passed as the
        // string "0".
        val userId = userManager.getUser()?.id ?: 0
        VidlyChatListScreen(navController, userId.toString())
    }
}
