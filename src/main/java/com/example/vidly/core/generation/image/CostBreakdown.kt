/*
 * Holds a per-image credit split whose defaults add up to the default total of 8.
 */
package com.example.vidly.core.generation.image

data class CostBreakdown(
    val baseCost: Int = 4,
    val additionalOpsCost: Int = 0,
    val qualityCost: Int = 4,
    val totalCost: Int = 8
)
