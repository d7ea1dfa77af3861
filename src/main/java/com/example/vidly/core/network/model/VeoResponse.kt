/*
 * Both result lists are nullable and default to null, so callers must check each before use.
 */
package com.example.vidly.core.network.model

data class VeoResponse(
    val generatedVideos: List<VeoVideo>? = null,
    val output: List<String>? = null
)
