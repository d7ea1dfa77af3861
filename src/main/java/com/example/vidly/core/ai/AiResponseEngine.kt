/*
 * A thin facade that passes the input and optional history to a fixed VidlyAiProvider and returns
 * either one awaited answer or a Flow.
 */
package com.example.vidly.core.ai

import kotlinx.coroutines.flow.Flow

class AiResponseEngine {
    private val provider: AiProvider = VidlyAiProvider()

    suspend fun getResponse(input: String, history: List<AiMessage>? = null): String {
        return provider.ask(input, history)
    }

    fun getStreamResponse(input: String, history: List<AiMessage>? = null): Flow<String> {
        return provider.askStream(input, history)
    }
}
