/*
 * Shows the diagnostic screen and wires its back action to pop the navigation back stack.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.vidly.ui.dashboard.hub.DiagnosticScreen

/**
 * Composable for the Diagnostic screen.
 */
internal class DiagnosticComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Remembered per controller, so recompositions pass the same lambda instance unless the
        // controller itself changes.
        val onBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        DiagnosticScreen(onBack = onBack)
    }
}
