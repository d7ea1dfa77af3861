/*
 * Carries a credit estimate together with the user's balance and an affordability flag.
 */
package com.example.vidly.core.generation.image

/**
 * hasEnoughCredits is stored as given and is not derived from the other fields.
 */
data class ImagePricing(
    val estimatedCredits: Int = 12,
    val userBalance: Long = 0L,
    val hasEnoughCredits: Boolean = true
)
