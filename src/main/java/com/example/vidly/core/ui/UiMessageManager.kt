package com.example.vidly.core.ui

import com.example.vidly.core.generation.image.StudioErrorMessage

/**
 * Maps exception messages and HTTP status codes to bilingual
 * Persian (Farsi) and English messages for UI rendering.
 */
object UiMessageManager {

    /**
     * Display time for these messages: 4000 ms, i.e. 4 seconds.
     */
    const val MESSAGE_DURATION_MS = 4000L

    fun getBilingualError(httpCode: Int, defaultMessage: String? = null): StudioErrorMessage {
        // Checked before the status code, so this message wins even when httpCode is nonzero.
        if (defaultMessage?.contains("IN_DEVELOPMENT") == true) {
            return StudioErrorMessage.IN_DEVELOPMENT
        }
        
        // A nonzero httpCode always wins, and the message text is scanned only when it is 0. These
        // are plain substring checks taken in order, so a message holding both "429" and "401"
        // maps to 429, and "1500" counts as 500.
        val code = when {
            httpCode != 0 -> httpCode
            defaultMessage?.contains("429") == true || defaultMessage?.contains("BUSY") == true || defaultMessage?.contains("RATE_LIMIT") == true -> 429
            defaultMessage?.contains("402") == true || defaultMessage?.contains("INSUFFICIENT_CREDITS") == true -> 402
            defaultMessage?.contains("401") == true || defaultMessage?.contains("EXPIRED") == true || defaultMessage?.contains("UNAUTHORIZED") == true -> 401
            defaultMessage?.contains("500") == true -> 500
            else -> 0
        }

        // Any other code, including 0, 404 or 503, falls through to the network-failure message.
        return when (code) {
            401 -> StudioErrorMessage(
                messageFa = "نشست شما منقضی شده. لطفاً دوباره وارد شوید.",
                messageEn = "Your session expired. Please login again.",
                actionFa = "ورود مجدد",
                actionEn = "Login Again",
                isInsufficientCredits = false
            )
            // Only this message sets isInsufficientCredits, so callers can tell a credit shortfall
            // apart from other errors.
            402 -> StudioErrorMessage(
                messageFa = "اعتبار کافی نیست. لطفاً افزایش اعتبار را انتخاب کنید.",
                messageEn = "Insufficient credits. Please add credits.",
                actionFa = "افزایش اعتبار",
                actionEn = "Add Credits",
                isInsufficientCredits = true
            )
            429 -> StudioErrorMessage(
                messageFa = "سرویس تولید تصویر موقتاً شلوغ است. لطفاً چند لحظه بعد دوباره تلاش کنید.",
                messageEn = "Image generation service is busy. Please try again shortly.",
                actionFa = "تلاش مجدد",
                actionEn = "Try Again",
                isInsufficientCredits = false
            )
            500 -> StudioErrorMessage(
                messageFa = "خطایی در ساخت تصویر رخ داد.",
                messageEn = "Image generation failed.",
                actionFa = "تلاش مجدد",
                actionEn = "Retry",
                isInsufficientCredits = false
            )
            else -> StudioErrorMessage(
                messageFa = "اتصال به سرور برقرار نشد. لطفاً دوباره تلاش کنید.",
                messageEn = "Network connection failed. Please try again.",
                actionFa = "تلاش مجدد",
                actionEn = "Retry",
                isInsufficientCredits = false
            )
        }
    }
}
