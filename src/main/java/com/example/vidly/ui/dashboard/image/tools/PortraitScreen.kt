package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Titles mix Latin and Persian, so RTL is forced; content-based direction would follow the leading
 * Latin word and lay the line out left to right.
 */
@Composable
private fun PortraitScreenLambda1() {
    Text(
        text = "Bokeh (پس\u200Cزمینه محو)",
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        color = Color.White,
        style = LocalTextStyle.current.copy(textDirection = TextDirection.Rtl)
    )
}

@Composable
private fun PortraitScreenLambda2() {
    // This starts with Persian, so the default content-based direction already resolves to
    // right-to-left.
    Text(
        text = "سبک استودیویی: فقط پس\u200Cزمینه سفید.",
        fontSize = 11.sp,
        color = Color.LightGray
    )
}

@Composable
private fun PortraitScreenLambda3() {
    Text(
        text = "Glow (نرم\u200Cسازی)",
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        color = Color.White,
        style = LocalTextStyle.current.copy(textDirection = TextDirection.Rtl)
    )
}

@Composable
private fun PortraitScreenLambda4() {
    Text(
        text = "لوکس: اضافه\u200Cکردن هاله نور و حفظ جزئیات پوست.",
        fontSize = 11.sp,
        color = Color.LightGray
    )
}

/**
 * A Latin-only title still gets RTL so it aligns like the other titles.
 */
@Composable
private fun PortraitScreenLambda5() {
    Text(
        text = "Rembg",
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        color = Color.White,
        style = LocalTextStyle.current.copy(textDirection = TextDirection.Rtl)
    )
}

@Composable
private fun PortraitScreenLambda6() {
    Text(
        text = "حذف سریع، مناسب بهینه\u200Cسازی برای اینستاگرام.",
        fontSize = 11.sp,
        color = Color.LightGray
    )
}

@Composable
private fun ColumnScope.PortraitScreenLambda7() {
    Row(
        modifier = Modifier.padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Default.Info,
            contentDescription = null,
            tint = PrimaryOrange,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(10.dp))
        // The credit figures (7 per layer, 14 at 2K) are literal text; nothing here computes them.
        Text(
            text = "هزینه بر اساس تعداد لایه\u200Cهای خروجی است (۷ اعتبار برای هر لایه؛ در ۲K ۱۴ اعتبار). فقط لایه\u200Cهای نهایی کسر می\u200Cشود.",
            color = Color.LightGray,
            fontSize = 11.sp,
            lineHeight = 16.sp
        )
    }
}

// Shared, capture-free composable lambdas used by the portrait screen.
internal val portraitLambda1: @Composable () -> Unit = { PortraitScreenLambda1() }

internal val portraitLambda2: @Composable () -> Unit = { PortraitScreenLambda2() }

internal val portraitLambda3: @Composable () -> Unit = { PortraitScreenLambda3() }

internal val portraitLambda4: @Composable () -> Unit = { PortraitScreenLambda4() }

internal val portraitLambda5: @Composable () -> Unit = { PortraitScreenLambda5() }

internal val portraitLambda6: @Composable () -> Unit = { PortraitScreenLambda6() }

/**
 * The ColumnScope receiver only limits where this can be passed; the body uses nothing from the
 * scope.
 */
internal val portraitLambda7: @Composable ColumnScope.() -> Unit = { PortraitScreenLambda7() }
