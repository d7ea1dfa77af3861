/*
 * Gson maps a JSON image-generation reply onto this value class by the listed keys. The image can
 * arrive as a structured result, as a base64 string, or as neither.
 */
package com.example.vidly.core.api

import com.google.gson.annotations.SerializedName

/**
 * Constructed in Kotlin, a reply counts as successful and costs 4 credits unless told otherwise.
 */
data class VidlyImageResponse(
    @SerializedName("success")    val success: Boolean = true,
    @SerializedName("creditsUsed") val creditsUsed: Int = 4,
    @SerializedName("pricing")    val pricing: PricingData? = null,
    @SerializedName("image")      val image: ImageResultData? = null,
    @SerializedName("imageBase64")  val imageBase64: String? = null,
    @SerializedName("message")    val message: String? = null,
    @SerializedName("error")      val error: String? = null
)
