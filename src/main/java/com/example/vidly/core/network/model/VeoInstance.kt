/*
 * One input entry for a VeoRequest: a required text prompt plus an optional image string.
 */
package com.example.vidly.core.network.model

data class VeoInstance(
    val prompt: String,
    val image: String? = null
)
