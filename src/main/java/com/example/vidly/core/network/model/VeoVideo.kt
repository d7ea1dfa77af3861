/*
 * Holds a video location as two optional strings, each null unless set.
 */
package com.example.vidly.core.network.model

data class VeoVideo(
    val url: String? = null,
    val uri: String? = null
)
