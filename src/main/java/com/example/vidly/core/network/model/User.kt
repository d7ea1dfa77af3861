package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

// === Data classes with Gson SerializedName ===
data class User(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("phone") val phone: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("wallet_balance") val walletBalance: Long = 0L,
    @SerializedName("ai_usage_count") val aiUsageCount: Int = 0,
    @SerializedName("bonus_status") val welcomeBonusClaimed: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null
)
