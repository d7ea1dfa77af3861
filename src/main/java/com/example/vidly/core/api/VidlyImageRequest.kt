/*
 * Describes an image request where only prompt is required and every option defaults to null,
 * except workflowSteps, which defaults to an empty list.
 */
package com.example.vidly.core.api

data class VidlyImageRequest(
    val prompt: String,
    val model: String? = null,
    val imageType: String? = null,
    val style: String? = null,
    val quality: String? = null,
    val aspectRatio: String? = null,
    val resolution: String? = null,
    val referenceImages: List<String>? = null,
    val editMode: String? = null,
    val numberOfImages: Int? = null,
    val requestId: String? = null,
    val workflowSteps: List<com.example.vidly.core.api.WorkflowStepPayload>? = emptyList()
)
