/*
 * Describes one image job: id, mode, prompt, settings, optional input image URI and step list.
 */
package com.example.vidly.core.generation.image

data class ImageRequest(
    val requestId: String,
    val mode: ImageMode,
    val prompt: String,
    val settings: ImageSettings,
    val inputImageUri: String? = null,
    val workflowSteps: List<String>? = null
)
