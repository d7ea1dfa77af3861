/*
 * Composable navigation entry for profile completion. It shows CompleteProfileScreen with the
 * stored user's phone. On submit, it sends the name and username to AuthRepository.updateProfile
 * on the IO dispatcher. A non-null server reply is saved through UserManager.saveServerUser before
 * navigateAfterProfileUpdate is called, so the local record is written before that navigation
 * call.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.core.user.UserManager
import com.example.vidly.data.auth.AuthRepository
import com.example.vidly.ui.auth.CompleteProfileScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompleteProfileDestination(
    private val userManager: UserManager,
    private val authRepository: AuthRepository,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Each submit launches its own coroutine, so pressing submit twice sends two update
        // requests.
        val onSubmit: (String, String) -> Unit = { name, username ->
            CoroutineScope(Dispatchers.IO).launch {
                // With no stored user there is no id to send, so the submit ends here and no
                // request is made.
                val localUser = userManager.getUser() ?: return@launch

                val serverUser =
                    authRepository.updateProfile(
                        userId = localUser.id.toString(),
                        name = name,
                        username = username
                    )

                // A null reply saves nothing and skips navigation, so the user stays on this
                // screen.
                if (serverUser != null) {

                    userManager.saveServerUser(
                        id = serverUser.id,
                        phone = serverUser.phone,
                        name = serverUser.name,
                        username = serverUser.username,
                        avatarUrl = serverUser.avatarUrl,
                        walletBalance = serverUser.walletBalance,
                    )

                    // Navigation through the NavHostController belongs on the main thread, so the
                    // call switches back from the IO dispatcher.
                    withContext(Dispatchers.Main) {
                        navigateAfterProfileUpdate(navController)
                    }
                }
            }
        }
        // If no user is stored, orEmpty gives the screen an empty phone string instead of null.
        CompleteProfileScreen(
            phone = userManager.getUser()?.phone.orEmpty(),
            onSubmit = onSubmit
        )
    }
}
