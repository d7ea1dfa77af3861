package com.example.vidly.core.provider

/**
 * Data class that encapsulates all parameters needed for an AI generation request.
 *
 * @property prompt The text prompt describing what to generate.
 * @property mediaType The type of media to generate (VIDEO, IMAGE, AUDIO, TEXT).
 * @property providerName The name of the AI provider.
 * @property modelName The specific model to use within the provider.
 * @property quality The quality level of the generation (e.g., "1K").
 * @property aspectRatio The aspect ratio for visual media (e.g., "16:9").
 * @property durationSeconds The target duration in seconds.
 * @property referenceFiles List of reference files for the request.
 * @property customParameters Additional provider-specific parameters.
 */
data class AIRequest(
    val prompt: String,
    val mediaType: MediaType,
    val providerName: String = "Vidly AI",
    val modelName: String = "Vidly Ultra",
    val quality: String = "1K",
    val aspectRatio: String = "16:9",
    val durationSeconds: Int = 5,
    val referenceFiles: List<String> = emptyList(),
    val customParameters: Map<String, Any> = emptyMap()
)
