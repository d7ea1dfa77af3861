/*
 * A single Lyria prediction holding an optional base64 string.
 */
package com.example.vidly.core.api

data class LyriaPrediction(
    val bytesBase64Encoded: String?
)
