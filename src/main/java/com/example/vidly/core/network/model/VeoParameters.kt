/*
 * Settings sent alongside the instances in a VeoRequest: duration in seconds, aspect ratio text
 * and sample count.
 */
package com.example.vidly.core.network.model

data class VeoParameters(
    val durationSeconds: Int,
    val aspectRatio: String,
    val sampleCount: Int
)
