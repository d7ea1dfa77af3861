/*
 * Declares one suspending call that sends a message and returns its reply.
 */
package com.example.vidly.core.api

interface AiApiService {
    suspend fun sendMessage(message: String): String
}
