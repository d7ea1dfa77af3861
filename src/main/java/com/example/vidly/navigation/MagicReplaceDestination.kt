/*
 * Shows the magic-replace screen, supplying it with the stored NavHostController and an
 * ImageStudioViewModel fixed at construction.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.ui.dashboard.image.tools.MagicReplaceScreen
import com.example.vidly.ui.dashboard.image.viewmodel.ImageStudioViewModel

/**
 * 🎨 MAGIC REPLACE DESTINATION
 */
internal class MagicReplaceDestination(
    private val navController: NavHostController,
    private val imageStudioViewModel: ImageStudioViewModel
) {
    /**
     * Neither argument is read; only the two constructor values reach the screen.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The same ImageStudioViewModel instance is handed over on every call, so the state it
        // holds is shared with whoever built this destination rather than created per visit.
        MagicReplaceScreen(
            navController = navController,
            viewModel = imageStudioViewModel
        )
    }
}
