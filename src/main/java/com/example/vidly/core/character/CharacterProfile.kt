/*
 * Describes a stored character profile; id and createdAt default to a fresh random UUID and
 * current epoch milliseconds.
 */
package com.example.vidly.core.character

import java.util.UUID

data class CharacterProfile(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val description: String = "",
    val referenceImages: List<String> = emptyList(),
    val seed: Long? = null,
    val stylePrompt: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
