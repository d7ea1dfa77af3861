/*
 * Holds one job's request, a random UUID id, its mutable state and retry count, and the creation
 * time in epoch milliseconds.
 */
package com.example.vidly.core.job

import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.provider.AIRequest

import java.util.UUID

data class JobRecord(
    val jobId: String = UUID.randomUUID().toString(),
    val request: AIRequest,
    var state: GenerationState = GenerationState.IDLE,
    var retryCount: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
