/*
 * Input to ImagePricingRepository.calculatePrice, priced for a single image by default.
 */
package com.example.vidly.core.generation.image

data class ImagePricingRequest(
    val mode: ImageMode,
    val quality: String,
    val resolution: String,
    val numberOfImages: Int = 1
)
