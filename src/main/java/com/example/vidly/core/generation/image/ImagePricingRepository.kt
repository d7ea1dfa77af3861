/*
 * Prices an image job in credits as a fixed base per ImageMode plus a quality surcharge,
 * multiplied by the image count. The two lookups take no state, and calculatePrice combines them
 * into an ImagePricingResponse.
 */
package com.example.vidly.core.generation.image

/**
 * Pricing-Repository für Image-Generierungen
 */
class ImagePricingRepository {

    /**
     * The when covers every ImageMode, so a new mode will not compile until it is given a price
     * here.
     */
    fun getToolBaseCost(mode: ImageMode): Int {
        return when (mode) {
            ImageMode.TEXT_TO_IMAGE -> 4
            ImageMode.IMAGE_EDIT -> 6
            ImageMode.STYLE_TRANSFER -> 6
            ImageMode.BACKGROUND_EDIT -> 8
            ImageMode.PORTRAIT -> 8
            ImageMode.PRODUCT -> 10
            ImageMode.MULTI -> 12
        }
    }

    /**
     * Labels are compared in upper case, so "4k" and "4K" match; any unlisted label gets the
     * middle surcharge of 4.
     */
    fun getQualityCost(quality: String): Int {
        return when (quality.uppercase()) {
            "ECONOMY", "STANDARD", "FAST", "1K" -> 0
            "PREMIUM", "ULTRA", "4K" -> 8
            "STUDIO" -> 8
            else -> 4
        }
    }

    /**
     * Example: PRODUCT at 4K for 2 images gives (10 + 8) * 2 = 36.
     */
    suspend fun calculatePrice(request: ImagePricingRequest): com.example.vidly.core.generation.image.ImagePricingResponse {
        val base = getToolBaseCost(request.mode)
        val qualityModifier = getQualityCost(request.quality)

        val costPerImage = base + qualityModifier
        // A numberOfImages of zero yields a total of 0.
        val total = costPerImage * request.numberOfImages

        return com.example.vidly.core.generation.image.ImagePricingResponse(
            total,
            "Vidly Credit",
            false
        )
    }
}
