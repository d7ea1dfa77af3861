/*
 * Describes a generated image given as base64 data or a URL; Gson maps each field by its JSON
 * name, and contentType defaults to "image/jpeg" in the Kotlin constructor.
 */
package com.example.vidly.core.api

import com.google.gson.annotations.SerializedName

data class ImageResultData(
    @SerializedName("contentType") val contentType: String? = "image/jpeg",
    @SerializedName("base64") val base64: String? = null,
    @SerializedName("url") val url: String? = null
)
