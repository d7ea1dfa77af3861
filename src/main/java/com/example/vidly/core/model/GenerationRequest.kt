package com.example.vidly.core.model

import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationType

/**
 * Unless overridden, requests use FAST quality, the default plan literal, 16:9 and 480p; every
 * other optional field starts null. id is the creation time, for a history entry made alongside.
 */
data class GenerationRequest(
    val type: GenerationType,
    val prompt: String,
    val quality: GenerationQuality = GenerationQuality.FAST,
    val plan: String = "رایگان",
    val videoType: String? = null,
    val style: String? = null,
    val duration: String? = null,
    val aspectRatio: String? = "16:9",
    val resolution: String? = "480p",
    val model: String? = null,
    val inputFile: String? = null,
    val referenceImage: String? = null,
    val musicFile: String? = null,
    val voiceFile: String? = null,
    val id: Long = System.currentTimeMillis()
)
