/*
 * Opens a chat room by reading the friend and conversation ids from the back stack entry's
 * arguments and combining them with the current user's id before drawing the room screen.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.vidly.core.user.UserManager
import com.example.vidly.ui.dashboard.chat.VidlyChatRoomScreen

/**
 * Composable for a specific Chat Room screen.
 */
internal class ChatRoomComposable(
    private val userManager: UserManager,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Both route arguments are read as strings; a missing argument bundle or key gives "0".
        val friendUserId = backStackEntry.arguments?.getString("friendUserId") ?: "0"
        val conversationId = backStackEntry.arguments?.getString("conversationId") ?: "0"
        // No current user yields id 0, passed on as "0".
        val userId = userManager.getUser()?.id ?: 0

        VidlyChatRoomScreen(
            navController = navController,
            currentUserId = userId.toString(),
            friendUserId = friendUserId,
            conversationId = conversationId
        )
    }
}
