package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * محتوای داخل دکمه افزایش کیفیت تصویر.
 *
 * این کامپوننت دارای دو حالت است:
 *
 * ۱. حالت عادی:
 *    - نمایش آیکون بزرگ‌نمایی
 *    - نمایش متن افزایش کیفیت همراه با میزان اعتبار Vidly موردنیاز
 *
 * ۲. حالت در حال پردازش:
 *    - نمایش چرخه پردازش (Loading)
 *    - نمایش پیغام وضعیت در حال پردازش
 *
 * @param isGenerating نشان می‌دهد که آیا عملیات افزایش کیفیت تصویر در حال
 *  انجام است یا خیر.
 * @param estimatedCost میزان تخمینی اعتبار Vidly که برای انجام
 *  عملیات موردنیاز است.
 */
@Composable
fun RowScope.ImageQualityButtonContent(isGenerating: Boolean, estimatedCost: Int) {
    if (isGenerating) {
        // Without a progress value the indicator spins until isGenerating turns false. Its 24dp
        // size matches the icon's default size.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.Black,
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(10.dp))
        Text(
            "در حال افزایش کیفیت با Vidly AI...",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = Color.Black
        )
    } else {
        // The content description is null because the text beside it already names the action for
        // screen readers.
        Icon(Icons.Default.ZoomIn, null, tint = Color.Black)
        Spacer(Modifier.width(8.dp))
        // The cost is inserted unformatted, so zero or a negative value is shown exactly as given.
        Text(
            "افزایش کیفیت ($estimatedCost اعتبار Vidly)",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = Color.Black
        )
    }
}
