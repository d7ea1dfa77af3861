package com.example.vidly.core.ai

/**
 * GENERAL is also the fallback when no keyword matches.
 */
enum class AiIntent {
    VIDEO,   // ساخت ویدئو
    IMAGE,   // ساخت تصویر
    MUSIC,   // ساخت موزیک
    GENERAL  // سوالات عمومی
}
