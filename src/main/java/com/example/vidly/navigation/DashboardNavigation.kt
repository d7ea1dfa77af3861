/*
 * Sends the user to the dashboard and removes complete_profile and everything above it from the
 * back stack.
 */
package com.example.vidly.navigation

import androidx.navigation.NavHostController

fun navigateAfterProfileUpdate(navController: NavHostController) {
    navController.navigate("dashboard") {
        popUpTo("complete_profile") { inclusive = true }
    }
}
