package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * User model specifically for authentication purposes.
 * Only id, phone, walletBalance, bonusStatus and isVerified are required.
 */
data class AuthUser(
    @SerializedName("id") val id: Int,
    @SerializedName("phone") val phone: String,
    @SerializedName("name") val name: String? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("wallet_balance") val walletBalance: Long,
    @SerializedName("bonus_status") val bonusStatus: Boolean,
    @SerializedName("is_verified") val isVerified: Boolean,
    @SerializedName("created_at") val createdAt: String? = null
)
