/*
 * One role-and-content pair, used as an entry in VidlyAiRequest's messages list.
 */
package com.example.vidly.core.network.model

data class VidlyAiMessage(
    val role: String,
    val content: String
)
