/*
 * Request options for Lyria; sampleCount defaults to one.
 */
package com.example.vidly.core.api

data class LyriaParameters(
    val sampleCount: Int = 1
)
