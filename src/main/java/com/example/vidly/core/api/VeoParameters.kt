/*
 * Veo generation settings that default to one five-second 16:9 sample.
 */
package com.example.vidly.core.api

data class VeoParameters(
    val durationSeconds: Int = 5,
    val aspectRatio: String = "16:9",
    val sampleCount: Int = 1
)
