/*
 * Runs phone-number OTP sign-in against the Retrofit service and keeps the latest user in memory.
 * sendOtp requests a code, and verifyOtp submits it, stores the returned tokens and user id
 * through SessionManager and sets lastUser. fetchCurrentUser later reads that stored id and token
 * to reload the user, and updateProfile sends edits through UserRepository; both also refresh
 * lastUser. Network failures are caught and returned as false or null.
 */
package com.example.vidly.data.auth

import com.example.vidly.core.network.RetrofitProvider
import com.example.vidly.core.network.model.SendOtpRequest
import com.example.vidly.core.network.model.VerifyOtpRequest
import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.user.UserRepository

class AuthRepository(private val sessionManager: SessionManager) {

    /**
     * Only this class assigns it, on a successful verify, update or fetch; failed calls leave the
     * previous value in place.
     */
    var lastUser: AuthUser? = null
        private set

    /**
     * Returns the server's success flag; a non-2xx response, a missing body or any exception all
     * give false, and only the exception is logged.
     */
    suspend fun sendOtp(phone: String): Boolean {
        return try {
            val response = RetrofitProvider.service.sendOtp(SendOtpRequest(phone))
            if (response.isSuccessful) {
                val json = response.body()
                json?.success ?: false
            } else {
                false
            }
        } catch (e: Exception) {
            android.util.Log.e("OTP_TEST", "Send OTP exception: ${e.message}", e)
            false
        }
    }

    suspend fun verifyOtp(phone: String, code: String, referralCode: String? = null): Boolean {
        // Trims the code and removes inner spaces, so " 12 34 " is sent as "1234"; a blank
        // referral code is sent as null.
        val cleanCode = code.trim().replace(" ", "")
        val cleanReferral = referralCode?.trim()?.takeIf { it.isNotBlank() }
        android.util.Log.d("OTP_TEST", "Verifying code for phone: $phone, referralCode: $cleanReferral")
        try {
            val response = RetrofitProvider.service.verifyOtp(VerifyOtpRequest(phone, cleanCode, cleanReferral))
            if (response.isSuccessful && response.body() != null) {
                val authResponse = response.body()!!
                if (authResponse.success) {
                    val apiUser = authResponse.user
                    lastUser = AuthUser(
                        id = apiUser.id,
                        phone = apiUser.phone,
                        name = apiUser.name,
                        username = apiUser.username,
                        avatarUrl = apiUser.avatarUrl,
                        walletBalance = apiUser.walletBalance,
                        bonusStatus = apiUser.bonusStatus,
                        isVerified = apiUser.isVerified,
                        createdAt = apiUser.createdAt ?: ""
                    )
                    // Persist the tokens and user id returned by the server
                    sessionManager.saveSession(
                        accessToken = authResponse.accessToken,
                        refreshToken = authResponse.refreshToken,
                        userId = apiUser.id
                    )
                    android.util.Log.d("OTP_TEST", "Real JWT token saved successfully for userId: ${apiUser.id}")
                    return true
                }
            }
            // Reached for non-2xx or bodiless responses and also for 2xx replies whose success
            // flag is false.
            android.util.Log.e("OTP_TEST", "Verify OTP failed. Response code: ${response.code()}")
            return false
        } catch (e: Exception) {
            android.util.Log.e("OTP_TEST", "Verify OTP exception: ${e.message}", e)
            return false
        }
    }

    suspend fun updateProfile(userId: String, name: String?, username: String?, avatarUrl: String? = null): AuthUser? {
        return try {
            // A new UserRepository is made per call; a null name or username is sent as an empty
            // string, while a null avatarUrl stays null.
            val apiUser = UserRepository().updateUser(
                userId = userId,
                name = name.orEmpty(),
                username = username.orEmpty(),
                avatarUrl = avatarUrl
            )
            // The update result supplies no verified flag or creation time, so isVerified is fixed
            // to true, createdAt is not carried over and bonusStatus comes from
            // welcomeBonusClaimed.
            val authUser = AuthUser(
                id = apiUser.id,
                phone = apiUser.phone,
                name = apiUser.name,
                username = apiUser.username,
                avatarUrl = apiUser.avatarUrl,
                walletBalance = apiUser.walletBalance,
                bonusStatus = apiUser.welcomeBonusClaimed,
                isVerified = true,
                createdAt = ""
            )
            lastUser = authUser
            authUser
        } catch (e: Exception) {
            android.util.Log.e("OTP_TEST", "Error updating profile: ${e.message}", e)
            null
        }
    }

    suspend fun fetchCurrentUser(): AuthUser? {
        val userId = sessionManager.getUserId()
        // Without a stored positive user id, no request is made.
        if (userId <= 0) return null

        return try {
            var token = sessionManager.getAccessToken()
            // Adds the prefix only when missing, so a stored "abc" is sent as "Bearer abc" and
            // "Bearer abc" is left as is; a null or blank token is passed unchanged.
            if (!token.isNullOrBlank() && !token.startsWith("Bearer ")) {
                token = "Bearer $token"
            }
            val response = RetrofitProvider.service.getUserById(token, userId.toString())
            if (response.isSuccessful && response.body() != null) {
                val apiUser = response.body()!!
                val authUser = AuthUser(
                    id = apiUser.id,
                    phone = apiUser.phone,
                    name = apiUser.name,
                    username = apiUser.username,
                    avatarUrl = apiUser.avatarUrl,
                    walletBalance = apiUser.walletBalance,
                    bonusStatus = apiUser.welcomeBonusClaimed,
                    isVerified = true,
                    createdAt = ""
                )
                lastUser = authUser
                authUser
            } else {
                // An unsuccessful or empty response leaves lastUser unchanged.
                null
            }
        } catch (e: Exception) {
            // Unlike the other methods, exceptions here are not logged.
            null
        }
    }
}
