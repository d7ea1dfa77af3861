/*
 * Gson model of a media item whose JSON keys map one-to-one to its properties; the defaults apply
 * only when the object is built in Kotlin code.
 */
package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

data class ArvanCloudMedia(
    @SerializedName("id") val id: String,
    @SerializedName("url") val url: String,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String? = null,
    @SerializedName("type") val type: String = "IMAGE",
    @SerializedName("sizeBytes") val sizeBytes: Long = 0,
    @SerializedName("createdAt") val createdAt: String? = null
)
