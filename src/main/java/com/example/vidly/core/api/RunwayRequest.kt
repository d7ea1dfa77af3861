/*
 * Runway request body: prompt text, plus a default model, a 720:1280 ratio and a five-second
 * duration.
 */
package com.example.vidly.core.api

data class RunwayRequest(
    val promptText: String,
    val model: String = "gen3a_turbo",
    val ratio: String = "720:1280",
    val duration: Int = 5
)
