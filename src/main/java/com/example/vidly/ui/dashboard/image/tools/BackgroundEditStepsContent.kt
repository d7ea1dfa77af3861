/*
 * Lays out three step indicators in an evenly spaced row, with a short gray divider between each
 * pair. Each indicator's active flag comes from the caller's state: the first two turn active as
 * soon as inputImageUri holds any non-null value, and the third follows isGenerating alone, so the
 * third can be active while the first two are not.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Reading inputImageUri.value during composition subscribes this row to that state, so setting or
 * clearing the URI recomposes it.
 */
@Composable
fun ColumnScope.BackgroundEditStepsContent(
    isGenerating: Boolean,
    inputImageUri: MutableState<String?>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        StepIndicatorItem(
            stepNumber = "۱",
            title = "عکس",
            subtitle = "آپلود کنید",
            isActive = inputImageUri.value != null
        )
        // Dividers are 20 dp wide at 40% gray opacity and take no active state.
        Divider(
            modifier = Modifier.width(20.dp),
            color = Color.Gray.copy(alpha = 0.4f)
        )
        StepIndicatorItem(
            stepNumber = "۲",
            title = "آماده",
            subtitle = "بررسی کنید",
            isActive = inputImageUri.value != null
        )
        Divider(
            modifier = Modifier.width(20.dp),
            color = Color.Gray.copy(alpha = 0.4f)
        )
        StepIndicatorItem(
            stepNumber = "۳",
            title = "حذف",
            subtitle = "بسازید",
            isActive = isGenerating
        )
    }
}
