/*
 * Image generation options, kept as unchecked strings; every field has a default, including one
 * image per request.
 */
package com.example.vidly.core.generation.image

data class ImageSettings(
    val quality: String = "PRO",
    val aspectRatio: String = "16:9",
    val resolution: String = "2K",
    val numberOfImages: Int = 1,
    val style: String = "Realistic",
    val modelType: String = "REALISTIC"
)
