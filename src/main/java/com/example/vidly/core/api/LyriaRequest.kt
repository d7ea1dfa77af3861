/*
 * Lyria request body pairing prompt instances with shared parameters.
 */
package com.example.vidly.core.api

data class LyriaRequest(
    val instances: List<LyriaInstance>,
    val parameters: LyriaParameters
)
