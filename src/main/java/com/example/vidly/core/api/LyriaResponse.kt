/*
 * Lyria reply; the predictions list may be null, so check it first.
 */
package com.example.vidly.core.api

data class LyriaResponse(
    val predictions: List<LyriaPrediction>?
)
