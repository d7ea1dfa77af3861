package com.example.vidly.core.ai

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

interface AiProvider {
    /**
     * ارسال پیام به هوش مصنوعی و دریافت پاسخ (متن ساده)
     */
    suspend fun ask(message: String): String

    /**
     * ارسال پیام همراه با تاریخچه گفتگو
     */
    suspend fun ask(message: String, history: List<AiMessage>?): String {
        // Default implementation ignores the history.
        return ask(message)
    }

    /**
     * دریافت پاسخ به صورت جریانی (Streaming)
     */
    fun askStream(message: String, history: List<AiMessage>?): Flow<String> = flow {
        emit(ask(message, history))
    }
}
