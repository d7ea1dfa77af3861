/*
 * Reply to a code request: a success flag and a message, plus a nullable testCode.
 */
package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

data class SendOtpResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("testCode")
    val testCode: String? = null
)
