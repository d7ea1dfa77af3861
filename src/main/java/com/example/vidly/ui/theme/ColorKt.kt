package com.example.vidly.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Both themes share these purples as primary and secondary; only backgrounds, cards and text
 * differ.
 */
val VidlyPurple = Color(0xFF7038FF)      // رنگ بنفش اصلی
val VidlyPurpleLight = Color(0xFFB14CFF) // بنفش روشن

val VidlyDarkBackground = Color(0xFF050008) // پس‌زمینه تیره
val VidlyDarkCard = Color(0xFF1A1028)       // کارت‌های تیره
val VidlyDarkText = Color.White
val VidlyDarkSecondaryText = Color(0xFFCCCCCC)

val VidlyLightBackground = Color(0xFFF8F7FC) // پس‌زمینه روشن (بنفش خیلی کم)
val VidlyLightCard = Color.White
val VidlyLightText = Color(0xFF111111)
val VidlyLightSecondaryText = Color(0xFF555555)
