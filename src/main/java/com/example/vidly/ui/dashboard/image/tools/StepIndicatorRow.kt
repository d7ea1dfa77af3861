/*
 * Draws a horizontal row of three step items separated by two short grey dividers, with each
 * step's boolean flag taken from the caller's state: the first from whether an input image URI is
 * present, the second always true, the third from isGenerating.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.StepIndicatorRow(
    isGenerating: Boolean,
    inputImageUri: String?
) {
    // SpaceEvenly spreads the three items and two dividers with equal gaps across the full width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only null counts as absent, so an empty URI string still sets this flag to true.
        StepIndicatorItem("۱", "عکس", "آپلود کنید", inputImageUri != null)
        Divider(modifier = Modifier.width(20.dp), color = Color.Gray.copy(alpha = 0.4f))
        StepIndicatorItem("۲", "حالت", "انتخاب کنید", true)
        Divider(modifier = Modifier.width(20.dp), color = Color.Gray.copy(alpha = 0.4f))
        StepIndicatorItem("۳", "افزایش", "بسازید", isGenerating)
    }
}
