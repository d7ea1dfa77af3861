/*
 * Shows one motion prompt sample from a lazy list as a chip labelled with its title and prompt.
 * Tapping the chip copies the sample's prompt into the shared prompt state, replacing the current
 * text.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.
        PromptSuggestionChip(
    index: Int,
    items: List<MotionPromptSample>,
    prompt: MutableState<String>
) {

    // index must be within items, otherwise this throws.
    val sample = items[index]

    SuggestionChip(
        onClick = remember(sample) {
            {
                // The whole prompt is overwritten, not appended to.
                prompt.value =
                    sample.prompt
            }
        },

        label = {

            Text(
                text =
                    "${sample.title}: ${sample.prompt}",

                fontSize = 10.sp,

                maxLines = 1,

                overflow =
                    TextOverflow.Ellipsis
            )
        }
    )
}
