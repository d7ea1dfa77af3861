/*
 * Holds fixed composable lambdas for the image edit screen: download, share, delete and close
 * icons, a prompt placeholder and a tips card body. Each is built once as a property of a
 * singleton object, so a caller can pass the same lambda instance into a slot instead of writing a
 * new one inline. None of them take parameters or read state. Each one only emits Material icons
 * or Persian text with fixed colours and sizes.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Singleton holding the shared composable lambdas of ImageEditScreen.
 */
internal object `ComposableSingletons$ImageEditScreenKt` {
    /**
     * Each icon here passes a null contentDescription, so the icon itself gives accessibility
     * services no label.
     */
    internal val downloadIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Download,
            contentDescription = null,
            tint = Color.White
        )
    }
    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = null,
            tint = Color.White
        )
    }
    /**
     * Tinted red rather than white, which sets the delete action apart from download and share.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            tint = Color.Red
        )
    }
    /**
     * Fixed at 16 dp, below the usual 24 dp Material icon size that the other icons keep.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
    }
    /**
     * Grey Persian sample prompt at 12 sp.
     */
    internal val promptPlaceholder: @Composable () -> Unit = {
        Text(
            text = "مثال: پس‌زمینه را به یک منظره غروب آفتاب تغییر بده...",
            color = Color.Gray,
            fontSize = 12.sp
        )
    }
/**
 * Declared on ColumnScope, so it needs a column-scoped receiver and fits a slot whose content runs
 * in a column. It lays out a single padded row of icon and tip text.
 */
internal val tipsCardContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // PrimaryOrange has no import, so it must be declared in this package.
            Icon(
                imageVector = Icons.Default.Lightbulb,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = PrimaryOrange
            )
            // Leaves a 10 dp gap between icon and text.
            Spacer(modifier = Modifier.width(10.dp))
            // The 16 sp line height keeps the wrapped lines of this 11 sp tip evenly spaced.
            Text(
                text = "نکات مهم: توضیحات را دقیق و مشخص بنویسید تا نتیجه بهتری بگیرید. برای حفظ ابعاد عکس اصلی، نسبت عکس را روی «خودکار» بگذارید.",
                color = Color.LightGray,
                fontSize = 11.sp,
                lineHeight = 16.sp
            )
        }
    }
}
