/*
 * Request body for one image-generation call, serialized by Gson under the annotated JSON keys.
 */
package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * Only prompt is required; any other argument left out at construction takes the default below,
 * and referenceImages becomes an empty list.
 */
data class ImageGenerationRequest(
    @SerializedName("prompt")
    val prompt: String,
    
    @SerializedName("negativePrompt")
    val negativePrompt: String? = null,
    
    @SerializedName("model")
    val model: String = "Vidly Ultra",
    
    @SerializedName("style")
    val style: String = "Realistic",
    
    @SerializedName("aspectRatio")
    val aspectRatio: String = "16:9",
    
    @SerializedName("referenceImages")
    val referenceImages: List<String> = emptyList()
)
