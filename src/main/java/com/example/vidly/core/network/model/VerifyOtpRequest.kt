/*
 * Gson body pairing a phone with its code; referralCode is optional and defaults to null.
 */
package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

data class VerifyOtpRequest(
    @SerializedName("phone")
    val phone: String,
    @SerializedName("code")
    val code: String,
    @SerializedName("referralCode")
    val referralCode: String? = null
)
