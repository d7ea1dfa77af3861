/*
 * Only prompt is required; messages and stream default to null when not given.
 */
package com.example.vidly.core.network.model

data class VidlyAiRequest(
    val prompt: String,
    val messages: List<VidlyAiMessage>? = null,
    val stream: Boolean? = null
)
