/*
 * Request body asking for a one-time code for the given phone number.
 */
package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

data class SendOtpRequest(
    @SerializedName("phone")
    val phone: String
)
