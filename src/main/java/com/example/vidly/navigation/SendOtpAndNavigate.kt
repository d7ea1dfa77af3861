package com.example.vidly.navigation

import androidx.navigation.NavHostController

import com.example.vidly.data.auth.AuthRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun sendOtpAndNavigate(
    authRepository: AuthRepository,
    phone: String,
    navController: NavHostController
) {
    // If sendOtp throws, no navigation happens and the exception reaches the caller.
    authRepository.sendOtp(phone)
    // navigate must run on the main thread.
    withContext(Dispatchers.Main) {
        navController.navigate("otp/$phone")
    }
}
