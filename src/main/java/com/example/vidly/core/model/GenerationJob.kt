/*
 * Pairs a job id with its status text; resultUrl defaults to null.
 */
package com.example.vidly.core.model

data class GenerationJob(val jobId: String, val status: String, val resultUrl: String? = null)
