/*
 * Carries an estimated credit cost, its unit label and a discount flag.
 */
package com.example.vidly.core.generation.image

data class ImagePricingResponse(
    val estimatedCredits: Int,
    val currency: String = "Credit",
    val isDiscounted: Boolean = false
)
