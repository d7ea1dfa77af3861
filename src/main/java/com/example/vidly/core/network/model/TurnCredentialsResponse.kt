/*
 * Pairs a success flag with TURN server details, which may be null.
 */
package com.example.vidly.core.network.model

data class TurnCredentialsResponse(
    val success: Boolean,
    val turn: TurnInfo?
)
