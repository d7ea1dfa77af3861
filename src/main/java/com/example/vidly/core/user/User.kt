/*
 * Every field has a default, so User() gives id 0, an empty phone and a createdAt set at
 * construction.
 */
package com.example.vidly.core.user

data class User(
    val id: Int = 0,
    val phone: String = "",
    val name: String? = null,
    val username: String? = null,
    val avatarUrl: String? = null,
    val walletBalance: Long = 0,
    val aiUsageCount: Int = 0,
    val welcomeBonusClaimed: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
