package com.example.vidly.core.orchestrator

/**
 * Summary of one orchestrator run: whether media was generated, the resulting
 * text reply or local file, and the success or error state.
 */
data class OrchestratorResult(
    val isMediaGeneration: Boolean = false,
    val mediaType: String? = null,
    val textReply: String? = null,
    val localFilePath: String? = null,
    val isSuccess: Boolean = true,
    val errorMessage: String? = null
)
