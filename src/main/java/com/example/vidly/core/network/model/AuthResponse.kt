/*
 * Gson model of the verify-otp reply, with a success flag, a message, access and refresh tokens,
 * and an AuthUser.
 */
package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("accessToken") val accessToken: String,
    @SerializedName("refreshToken") val refreshToken: String,
    @SerializedName("user") val user: AuthUser
)
