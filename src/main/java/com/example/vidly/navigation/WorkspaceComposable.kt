/*
 * Opens the workspace screen for the current user and a recipient taken from the route arguments,
 * with a back action that pops the navigation back stack.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.vidly.core.user.UserManager
import com.example.vidly.ui.dashboard.workspace.WorkspaceScreen

/**
 * Composable for the Workspace screen.
 */
internal class WorkspaceComposable(
    private val userManager: UserManager,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The recipient comes from the argument named friendUserId; a missing bundle or key gives
        // "0".
        val recipientId = backStackEntry.arguments?.getString("friendUserId") ?: "0"
        val userId = userManager.getUser()?.id ?: 0
        
        // Remembered per controller so the callback stays the same instance across recompositions.
        val onBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        
        WorkspaceScreen(
            userId = userId.toString(),
            recipientId = recipientId,
            onBack = onBack
        )
    }
}
