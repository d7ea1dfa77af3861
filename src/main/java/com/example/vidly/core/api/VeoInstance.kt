/*
 * A single Veo prompt entry, where image, style, music and voice are optional and default to null.
 */
package com.example.vidly.core.api

data class VeoInstance(
    val prompt: String,
    val image: String? = null,
    val style: String? = null,
    val music: String? = null,
    val voice: String? = null
)
