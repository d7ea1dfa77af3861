/*
 * Reply to an OTP send request, with an optional test code.
 */
package com.example.vidly.data.auth

data class SendOtpResponse(
    val success: Boolean,
    val message: String,
    val testCode: String? = null
)
