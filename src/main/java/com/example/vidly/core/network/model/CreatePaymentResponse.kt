/*
 * Payment-creation reply with a required success flag, plus paymentUrl and message, which are
 * optional and default to null.
 */
package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

data class CreatePaymentResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("paymentUrl") val paymentUrl: String? = null,
    @SerializedName("message") val message: String? = null
)
