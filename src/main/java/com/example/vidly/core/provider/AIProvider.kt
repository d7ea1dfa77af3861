package com.example.vidly.core.provider

/**
 * Generic interface for AI providers.
 */
interface AIProvider {
    val id: String
    val displayName: String
    /**
     * Media types this provider can handle in generate.
     */
    val supportedTypes: List<MediaType>

    /**
     * Executes the AI generation request
     */
    suspend fun generate(request: AIRequest): AIResponse
}
