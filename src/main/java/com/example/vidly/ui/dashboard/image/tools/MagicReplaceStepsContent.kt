/*
 * Draws a three-step progress row for the magic-replace flow, evenly spaced and vertically
 * centred, with a short translucent gray divider between each pair of steps. Each step gets a flag
 * from a different source: the uploaded image URI, the view model's mask paths, or the generation
 * flag. Being an invoke extension on ColumnScope, it can be called only inside a Column's content.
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

import com.example.vidly.ui.dashboard.image.viewmodel.ImageStudioViewModel

class MagicReplaceStepsContent(
    private val viewModel: ImageStudioViewModel,
    private val isGenerating: Boolean,
    private val inputImageUri: MutableState<String?>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            StepIndicatorItem("۱", "عکس", "آپلود کنید", inputImageUri.value != null)
            Divider(modifier = Modifier.width(20.dp), color = Color.Gray.copy(alpha = 0.4f))
            StepIndicatorItem("۲", "انتخاب", "روی شیء بزنید", viewModel.maskPaths.isNotEmpty())
            Divider(modifier = Modifier.width(20.dp), color = Color.Gray.copy(alpha = 0.4f))
            // isGenerating is a plain Boolean fixed at construction, so this flag changes only
            // when a new instance is built with a different value.
            StepIndicatorItem("۳", "تولید", "بسازید", isGenerating)
        }
    }
}
