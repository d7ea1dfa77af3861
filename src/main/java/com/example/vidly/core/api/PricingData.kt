/*
 * Pricing details whose currency defaults to VIDLY_CREDIT in the Kotlin constructor.
 */
package com.example.vidly.core.api

import com.google.gson.annotations.SerializedName

data class PricingData(
    @SerializedName("currency") val currency: String? = "VIDLY_CREDIT"
)
