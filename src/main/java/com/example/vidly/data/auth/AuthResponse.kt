/*
 * Holds an OTP verification reply: status, message, session tokens and user.
 */
package com.example.vidly.data.auth

data class AuthResponse(
    val success: Boolean,
    val message: String,
    val accessToken: String,
    val refreshToken: String,
    val user: AuthUser
)
