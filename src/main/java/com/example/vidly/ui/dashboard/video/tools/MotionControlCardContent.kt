/*
 * Lays out a three-step progress row for motion transfer, with one StepIndicatorItem per step and
 * short grey dividers between them. The first two steps receive true once their MutableState holds
 * a non-null URI, and the third receives isGenerating. The URIs are read through .value inside
 * this composable, so the row recomposes when those states change. isGenerating is a constructor
 * value and changes only with a new instance.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class MotionControlCardContent(
    private val isGenerating: Boolean,
    private val subjectImageUri: MutableState<String?>,
    private val motionVideoUri: MutableState<String?>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            StepIndicatorItem("۱", "عکس", "سوژه", subjectImageUri.value != null)
            Divider(modifier = Modifier.width(20.dp), color = Color.Gray.copy(alpha = 0.4f))
            StepIndicatorItem("۲", "ویدیو", "حرکت", motionVideoUri.value != null)
            Divider(modifier = Modifier.width(20.dp), color = Color.Gray.copy(alpha = 0.4f))
            StepIndicatorItem("۳", "تولید", "بسازید", isGenerating)
        }
    }
}
