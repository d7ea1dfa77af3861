/*
 * Turns a failed generation call into a StudioErrorMessage with Persian and English title and
 * button text. A raw message containing IN_DEVELOPMENT overrides everything else. Otherwise a
 * nonzero HTTP code is used as given, and the message is scanned for keywords only when the code
 * is 0. Anything that maps to no known code gets the network-failure text.
 */
package com.example.vidly.core.ui

import com.example.vidly.core.generation.image.StudioErrorMessage

/**
 * Maps exception messages and HTTP status codes to bilingual
 * Persian (Farsi) and English messages for UI rendering.
 */
object UiMessageManager {

    /**
     * Display time for these messages: 4000 ms, which is four seconds.
     */
    const val MESSAGE_DURATION_MS = 4000L

    fun getBilingualError(httpCode: Int, defaultMessage: String? = null): StudioErrorMessage {
        if (defaultMessage?.contains("IN_DEVELOPMENT") == true) {
            return StudioErrorMessage.IN_DEVELOPMENT
        }
        
        // Branches are tried top to bottom with substring matches, so their order settles
        // overlaps. With httpCode 0, "429 INSUFFICIENT_CREDITS" yields 429, not 402, and "Error
        // 500" yields 500.
        val code = when {
            httpCode != 0 -> httpCode
            defaultMessage?.contains("429") == true || defaultMessage?.contains("BUSY") == true || defaultMessage?.contains("RATE_LIMIT") == true -> 429
            defaultMessage?.contains("402") == true || defaultMessage?.contains("INSUFFICIENT_CREDITS") == true -> 402
            defaultMessage?.contains("401") == true || defaultMessage?.contains("EXPIRED") == true || defaultMessage?.contains("UNAUTHORIZED") == true -> 401
            defaultMessage?.contains("500") == true -> 500
            else -> 0
        }

        // Codes other than 401, 402, 429 and 500, such as 503 or 404, fall to the network message.
        return when (code) {
            401 -> StudioErrorMessage(
                titleFa = "نشست شما منقضی شده. لطفاً دوباره وارد شوید.",
                titleEn = "Your session expired. Please login again.",
                actionTextFa = "ورود مجدد",
                actionTextEn = "Login Again",
                isInsufficientCredits = false
            )
            // This is the only branch that sets isInsufficientCredits, which lets the UI tell a
            // credits problem apart from the retryable errors.
            402 -> StudioErrorMessage(
                titleFa = "اعتبار کافی نیست. لطفاً افزایش اعتبار را انتخاب کنید.",
                titleEn = "Insufficient credits. Please add credits.",
                actionTextFa = "افزایش اعتبار",
                actionTextEn = "Add Credits",
                isInsufficientCredits = true
            )
            429 -> StudioErrorMessage(
                titleFa = "سرویس تولید تصویر موقتاً شلوغ است. لطفاً چند لحظه بعد دوباره تلاش کنید.",
                titleEn = "Image generation service is busy. Please try again shortly.",
                actionTextFa = "تلاش مجدد",
                actionTextEn = "Try Again",
                isInsufficientCredits = false
            )
            500 -> StudioErrorMessage(
                titleFa = "خطایی در ساخت تصویر رخ داد.",
                titleEn = "Image generation failed.",
                actionTextFa = "تلاش مجدد",
                actionTextEn = "Retry",
                isInsufficientCredits = false
            )
            else -> StudioErrorMessage(
                titleFa = "اتصال به سرور برقرار نشد. لطفاً دوباره تلاش کنید.",
                titleEn = "Network connection failed. Please try again.",
                actionTextFa = "تلاش مجدد",
                actionTextEn = "Retry",
                isInsufficientCredits = false
            )
        }
    }
}
