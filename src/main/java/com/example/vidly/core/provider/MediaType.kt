package com.example.vidly.core.provider

/**
 * Enum defining the types of media that can be generated.
 */
enum class MediaType {
    /**
     * Declaration order sets each constant's ordinal; reordering changes those values.
     */
    IMAGE,
    VIDEO,
    AUDIO,
    TEXT
}
