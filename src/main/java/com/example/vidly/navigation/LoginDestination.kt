/*
 * Shows the login screen and turns each submitted phone number into a background call to
 * loginWithPhone, which receives the repository and navigation controller.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.data.auth.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Lightweight helper class for handling login navigation
 */
internal class LoginDestination(
    private val authRepository: AuthRepository,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The callback is recreated only when the repository or controller changes
        val onLogin: (String) -> Unit = remember(authRepository, navController) {
            { phone ->
                CoroutineScope(Dispatchers.IO).launch {
                    // Each call to onLogin launches its own coroutine on the IO dispatcher in a
                    // new scope that nothing cancels, so leaving the composition does not stop it
                    // and repeated calls start repeated logins.
                    loginWithPhone(authRepository, phone, navController)
                }
            }
        }
        // The screen gets only the callback, and the animation scope and back-stack entry are
        // unused.
        com.example.vidly.ui.auth.LoginScreen(onLogin)
    }
}
