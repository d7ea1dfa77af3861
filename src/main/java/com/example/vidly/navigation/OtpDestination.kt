/*
 * Verifies the OTP for the phone taken from the route, then stores the returned server user,
 * connects chat and picks the next screen. Network calls run in a coroutine on the IO dispatcher,
 * while the toast, saving and navigation switch to the main thread. Both navigation targets pop
 * login inclusively, so pressing back does not return to the sign-in flow.
 */
package com.example.vidly.navigation

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.vidly.core.network.ChatSocketManager
import com.example.vidly.core.notification.VidlyFirebaseMessagingService
import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.user.UserManager
import com.example.vidly.data.auth.AuthRepository
import com.example.vidly.ui.auth.OtpScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
internal fun OtpDestination(
    authRepository: AuthRepository,
    context: Context,
    userManager: UserManager,
    sessionManager: SessionManager,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Without a phone argument, the empty string is what gets sent to both verifyOtp and sendOtp.
    val phone = backStackEntry.arguments?.getString("phone") ?: ""

    OtpScreen(
        phoneNumber = phone,
        "",
        onVerifyCode = { otp, refCode ->
            CoroutineScope(Dispatchers.IO).launch {
                // lastUser is read only after this call returns true.
                val success = authRepository.verifyOtp(phone, otp, refCode)
                if (!success) {
                    // The Toast is created on the main thread, hence the switch from the IO
                    // coroutine.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "کد تایید اشتباه است یا منقضی شده", Toast.LENGTH_LONG).show()
                    }
                }
                if (success) {
                    // Called from the IO coroutine before the user is saved or any navigation
                    // happens.
                    VidlyFirebaseMessagingService.fetchAndSyncFcmToken(context)

                    withContext(Dispatchers.Main) {
                        val user = authRepository.lastUser
                        if (user != null) {
                            userManager.saveServerUser(
                                id = user.id,
                                phone = user.phone,
                                name = user.name,
                                username = user.username,
                                avatarUrl = user.avatarUrl,
                                walletBalance = user.walletBalance
                            )
                            // اتصال به چت با توکن دسترسی
                            ChatSocketManager.connect(user.id.toString(), "0", sessionManager.getAccessToken(), context)
                            // A user goes to the dashboard only when both name and username are
                            // non-blank. For example, a name that is set with a null username
                            // leads to complete_profile.
                            if (!user.name.isNullOrBlank() && !user.username.isNullOrBlank()) {
                                navController.navigate("dashboard") {
                                    popUpTo("login") { inclusive = true }
                                }
                            } else {
                                navController.navigate("complete_profile") {
                                    popUpTo("login") { inclusive = true }
                                }
                            }
                        }
                    }
                }
            }
        },
        onBack = { navController.popBackStack() },
        onChangePhone = { navController.popBackStack() },
        onResendCode = { CoroutineScope(Dispatchers.IO).launch { authRepository.sendOtp(phone) } }
    )
}
