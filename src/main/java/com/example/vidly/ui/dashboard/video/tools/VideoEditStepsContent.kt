/*
 * Draws a row of three step indicators separated by short gray dividers. Each step's done flag
 * comes from the form: a non-blank prompt, at least one reference image or a reference video, and
 * a generation in progress. The MutableState values are read during composition, so the row
 * recomposes when they change.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.Arrangement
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
fun VideoEditStepsContent(
    activeImagesCount: Int,
    isGenerating: Boolean,
    prompt: MutableState<String>,
    referenceVideoUri: MutableState<String?>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Step one is met once the prompt has any non-whitespace character.
        StepIndicatorItem(
            "۱",
            "توضیح",
            "بنویسید",
            prompt.value.isNotBlank()
        )
        Divider(
            modifier = Modifier.width(20.dp),
            color = Color.Gray.copy(alpha = 0.4f)
        )
        StepIndicatorItem(
            "۲",
            "مراجع",
            "اختیاری",
            activeImagesCount > 0 || referenceVideoUri.value != null
        )
        Divider(
            modifier = Modifier.width(20.dp),
            color = Color.Gray.copy(alpha = 0.4f)
        )
        StepIndicatorItem(
            "۳",
            "تولید",
            "بسازید",
            isGenerating
        )
    }
}
