/*
 * User record returned by the server, with snake_case field names that match the JSON keys.
 */
package com.example.vidly.core.api

data class ServerUser(
    val id: Int,
    val phone: String,
    val created_at: String,
    val wallet_balance: Int,
    val bonus_status: Boolean,
    val is_verified: Boolean
)
