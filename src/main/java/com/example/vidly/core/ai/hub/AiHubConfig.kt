/*
 * Holds the fixed list of three AI chat providers shown by the app, each with a brand colour, an
 * Android app package and a web address. Every entry uses the same logo drawable. The list order
 * is the order callers receive.
 */
package com.example.vidly.core.ai.hub

import androidx.compose.ui.graphics.Color
import com.example.vidly.R

object AiHubConfig {
    val providers = listOf(
        AiHubProvider(
            name = "ChatGPT",
            displayName = "ChatGPT",
            logoRes = R.drawable.ic_ai_chat,
            brandColor = Color(0xFF10A37F),
            appPackage = "com.openai.chatgpt",
            webUrl = "https://chatgpt.com"
        ),
        AiHubProvider(
            name = "Gemini",
            displayName = "Gemini",
            logoRes = R.drawable.ic_ai_chat,
            brandColor = Color(0xFF1A73E8),
            appPackage = "com.google.android.apps.bard",
            webUrl = "https://gemini.google.com"
        ),
        AiHubProvider(
            name = "Claude",
            displayName = "Claude",
            logoRes = R.drawable.ic_ai_chat,
            brandColor = Color(0xFFD97757),
            appPackage = "com.anthropic.claude",
            webUrl = "https://claude.ai"
        )
    )
}
