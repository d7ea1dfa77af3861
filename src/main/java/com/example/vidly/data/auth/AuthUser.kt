/*
 * A user's profile and wallet data; name, username, avatar and creation time are optional.
 */
package com.example.vidly.data.auth

data class AuthUser(
    val id: Int,
    val phone: String,
    val name: String? = null,
    val username: String? = null,
    val avatarUrl: String? = null,
    val walletBalance: Long,
    val bonusStatus: Boolean,
    val isVerified: Boolean,
    val createdAt: String? = null
)
