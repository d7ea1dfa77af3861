/*
 * Six kinds of generation, each named by its medium or by a conversion.
 */
package com.example.vidly.core.generation

enum class GenerationType {
    MUSIC,
    VIDEO,

    IMAGE,
    IMAGE_TO_VIDEO,
    IMAGE_EDIT,
    AUDIO
}
