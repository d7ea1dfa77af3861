/*
 * Carries TURN access details: username, credential, ttl lifetime, server URLs and an optional
 * realm.
 */
package com.example.vidly.core.network.model

data class TurnInfo(
    val username: String,
    val credential: String,
    val ttl: Int,
    val urls: List<String>,
    val realm: String?
)
