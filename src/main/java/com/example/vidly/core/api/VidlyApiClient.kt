/*
 * Answers askAI from a stub service inside the class that ignores the message and always returns
 * one fixed string.
 */
package com.example.vidly.core.api

class VidlyApiClient {
    // فقط یک سرویس فیک
    private val service = object : AiApiService {
        override suspend fun sendMessage(message: String): String {
            return "پاسخ آزمایشی از Vidly AI"
        }
    }

    suspend fun askAI(message: String): String {
        return service.sendMessage(message)
    }
}
