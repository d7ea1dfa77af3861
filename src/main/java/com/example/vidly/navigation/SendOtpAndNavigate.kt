/*
 * Requests a one-time code for a phone number and, only on success, opens the OTP route for that
 * number.
 */
package com.example.vidly.navigation

import androidx.navigation.NavHostController

import com.example.vidly.data.auth.AuthRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loginWithPhone(
    authRepository: AuthRepository,
    phone: String,
    navController: NavHostController
) {
    // A failed send (false) stays on the login screen.
    if (!authRepository.sendOtp(phone)) return
    // Navigation calls must run on the main thread, whatever dispatcher the caller is on.
    withContext(Dispatchers.Main) {
        navController.navigate("otp/$phone")
    }
}
