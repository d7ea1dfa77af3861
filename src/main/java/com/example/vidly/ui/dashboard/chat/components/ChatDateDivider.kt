/*
 * Draws a date label between chat messages: a full-width outer box adds vertical spacing and
 * centers a rounded light-gray pill holding the text in small dark-gray type.
 */
package com.example.vidly.ui.dashboard.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * تقسیم‌کننده‌ی تاریخ بین پیام‌ها
 */
@Composable
fun ChatDateDivider(dateText: String) {
    // The outer box fills the row width, so centering keeps the pill in the middle however long
    // the text is.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),   // فاصله بالا و پایین
        contentAlignment = Alignment.Center   // متن وسط‌چین
    ) {
        // Background comes before padding in the chain, so the gray fill also covers the inner
        // padding.
        Box(
            modifier = Modifier
                .background(
                    color = Color(0xFFEEEEEE),       // رنگ خاکستری روشن
                    shape = RoundedCornerShape(12.dp)     // گوشه‌های گرد
                )
                .padding(horizontal = 12.dp, vertical = 4.dp), // فاصله داخلی
            contentAlignment = Alignment.TopStart             // متن شروع از بالا-چپ
        ) {
            // dateText is shown exactly as passed in, with no formatting.
            Text(
                text = dateText,
                color = Color.DarkGray,      // رنگ خاکستری تیره
                fontSize = 12.sp             // اندازه‌ی فونت
            )
        }
    }
}
