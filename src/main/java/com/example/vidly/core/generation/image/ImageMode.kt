/*
 * Lists the image tools that ImagePricingRepository assigns base costs to.
 */
package com.example.vidly.core.generation.image

enum class ImageMode {
    TEXT_TO_IMAGE,
    IMAGE_EDIT,
    STYLE_TRANSFER,
    BACKGROUND_EDIT,
    PORTRAIT,
    PRODUCT,
    MULTI
}
