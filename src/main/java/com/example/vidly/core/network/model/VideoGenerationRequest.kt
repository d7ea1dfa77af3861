package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

// فرم ارسال اطلاعات به سرور برای ساخت ویدیو
data class VideoGenerationRequest(
    @SerializedName("prompt")
    val prompt: String,
    @SerializedName("model")
    val model: String = "Vidly Pro",
    @SerializedName("duration")
    val duration: String = "5",
    @SerializedName("cameraMotion")
    val cameraMotion: String = "Pan",
    @SerializedName("referenceAssets")
    val referenceAssets: List<String> = emptyList()
)
