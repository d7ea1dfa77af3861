/*
 * Shows a row of three step indicators separated by short dividers. Each indicator gets a flag
 * derived from the current state, so they update on recomposition as the image, the prompt or the
 * generating status changes.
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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.ImageEditStepsContent(
    isGenerating: Boolean,
    inputImageUri: MutableState<String?>,
    prompt: MutableState<String>,
) {

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // This is true once any URI is set, whatever its contents.
        StepIndicatorItem("۱", "عکس", "آپلود کنید", inputImageUri.value != null)

        Divider(
            modifier = Modifier.width(20.dp),
            color = Color.Gray.copy(alpha = 0.4f)
        )

        // A prompt of only spaces is blank, so this step stays unmarked.
        StepIndicatorItem("۲", "توضیح", "بنویسید", prompt.value.isNotBlank())

        Divider(
            modifier = Modifier.width(20.dp),
            color = Color.Gray.copy(alpha = 0.4f)
        )

        // This is true only while generating, so it clears again once a result or failure arrives.
        StepIndicatorItem("۳", "تولید", "بسازید", isGenerating)

    }
}
