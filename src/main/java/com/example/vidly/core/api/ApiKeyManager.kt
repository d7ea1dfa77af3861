/*
 * Keeps one compile-time key constant per external service, inlined where used; Runway also has a
 * key in RunwayApiKeyManager.
 */
package com.example.vidly.core.api

object ApiKeyManager {
    const val OPENAI_KEY = ""

    const val ELEVENLABS_KEY = "YOUR_ELEVENLABS_KEY"

    const val GOOGLE_VEO_KEY = "YOUR_GOOGLE_VEO_KEY"
    const val GOOGLE_LYRIA_KEY = "YOUR_GOOGLE_LYRIA_KEY"

    const val RUNWAY_KEY = "YOUR_RUNWAY_KEY"
}
