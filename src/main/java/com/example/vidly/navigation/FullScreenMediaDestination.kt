/*
 * Reads the path and type arguments from the back-stack entry and passes them, with the nav
 * controller, to the full-screen media screen.
 */
package com.example.vidly.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.profile.FullScreenMediaScreen

@Composable
internal fun FullScreenMediaDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // A missing argument becomes an empty string rather than null, so the screen always receives
    // non-null values.
    val path = backStackEntry.arguments?.getString("path") ?: ""
    val type = backStackEntry.arguments?.getString("type") ?: ""
    FullScreenMediaScreen(navController, path, type)
}
