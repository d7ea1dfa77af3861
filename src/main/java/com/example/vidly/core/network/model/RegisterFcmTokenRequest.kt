/*
 * Request body that registers a device's FCM push token, with platform defaulting to "android".
 */
package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

data class RegisterFcmTokenRequest(
    @SerializedName("fcmToken")
    val fcmToken: String,
    @SerializedName("platform")
    val platform: String = "android"
)
