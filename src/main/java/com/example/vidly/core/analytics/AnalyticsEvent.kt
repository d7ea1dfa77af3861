/*
 * Names the analytics events the app reports, each paired with the fixed string that
 * VidlyAnalytics writes to the log.
 */
package com.example.vidly.core.analytics

enum class AnalyticsEvent(val eventName: String) {
    STUDIO_OPENED("user_opened_studio"),
    IMAGE_GENERATED("generated_image"),
    VIDEO_GENERATED("generated_video"),
    AUDIO_GENERATED("generated_audio"),
    PROMPT_OPTIMIZED("used_optimizer"),
    CREDITS_PURCHASED("purchased_credits"),
    GENERATION_FAILED("failed_generation")
}
