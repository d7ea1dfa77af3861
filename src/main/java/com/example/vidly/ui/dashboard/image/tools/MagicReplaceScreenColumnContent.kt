/*
 * Builds a prompt-entry block: a borderless text field bound to a caller-owned string state, with
 * a horizontal row of chips below it that write preset strings into that same state. The field and
 * the chips share promptState, so tapping a chip replaces whatever was typed, and typing
 * afterwards edits the chip's text. While isGenerating is true, both the field and every chip are
 * disabled, so the prompt cannot change mid-generation.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Declared on ColumnScope, so it can only be called inside a caller's Column; it nests its own
 * Column inside that one.
 */
@Composable
internal fun ColumnScope.MagicReplaceScreenColumnContent(
    promptState: MutableState<String>,
    isGenerating: Boolean,
    quickActionPrompts: List<String>
) {
    // The 14 dp padding applies around both the text field and the chip row, so they stay
    // left-aligned with each other.
    Column(
        Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Transparent container and borders leave the field's look to whatever background the
        // caller draws, and the text stays white whether or not the field is focused.
        OutlinedTextField(
            value = promptState.value,
            onValueChange = { promptState.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .height(90.dp),
            placeholder = {
                Text(
                    "نام گل (مثلاً: Tulip, Rose, Sunflower)",
                    color = Color.Gray
                )
            },
            enabled = !isGenerating,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent
            )
        )
        // The 8 dp gap is drawn even when quickActionPrompts is empty, so the block's height does
        // not depend on the list.
        Spacer(Modifier.height(8.dp))
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One chip per list entry, labelled with that exact string; no keys are supplied, so
            // items are tracked by position and duplicate strings are allowed.
            items(
                items = quickActionPrompts
            ) { flower ->
                AssistChip(
                    onClick = { promptState.value = flower },
                    enabled = !isGenerating,
                    label = { Text(flower, color = Color.White) },
                    colors = AssistChipDefaults.assistChipColors(
                        containerColor = Color(0xFF1E1E1E)
                    )
                )
            }
        }
    }
}
