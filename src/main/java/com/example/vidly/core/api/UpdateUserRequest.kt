/*
 * Body for updating a user's name and username, with an optional avatar URL.
 */
package com.example.vidly.core.api

data class UpdateUserRequest(
    val name: String,
    val username: String,
    val avatar_url: String? = null
)
