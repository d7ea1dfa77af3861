/*
 * Draws a row of five numbered steps separated by short dividers, each step's Boolean flag derived
 * from the generation state passed in. As a ColumnScope extension, it can only be called inside a
 * Column's content.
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

@Composable
fun ColumnScope.CinemaStudioStepsContent(
    isGenerating: Boolean,
    heroFrameGeneratedUri: MutableState<String?>,
    outputVideoPath: MutableState<String?>
) {
    Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
        // Step 1 always receives a constant true.
        StepItem("۱", "فیلمنامه", true)
        Divider(modifier = Modifier.width(10.dp), color = Color.Gray.copy(0.3f))
        // Steps 2 and 3 both receive heroFrameGeneratedUri != null, so their flags always match.
        StepItem("۲", "فریم هیرو", heroFrameGeneratedUri.value != null)
        Divider(modifier = Modifier.width(10.dp), color = Color.Gray.copy(0.3f))
        StepItem("۳", "تأیید", heroFrameGeneratedUri.value != null)
        Divider(modifier = Modifier.width(10.dp), color = Color.Gray.copy(0.3f))
        // Step 4 follows isGenerating alone, so its flag drops back to false once generation
        // stops, even when outputVideoPath has made step 5 true.
        StepItem("۴", "حرکت", isGenerating)
        Divider(modifier = Modifier.width(10.dp), color = Color.Gray.copy(0.3f))
        StepItem("۵", "نهایی", outputVideoPath.value != null)
    }
}
