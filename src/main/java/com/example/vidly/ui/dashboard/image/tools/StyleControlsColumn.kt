/*
 * Builds the prompt editor and its two chips inside a padded column, writing straight into state
 * holders the caller owns. The text field edits prompt directly and is disabled while isGenerating
 * is true. The first chip appends a fixed tag to the same prompt. The second chip only raises
 * showFaceSheet, leaving face selection to whoever observes that flag, and reads selectedFaceUri
 * for both its selected look and its label.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.StyleControlsColumn(
    isGenerating: Boolean,
    prompt: MutableState<String>,
    selectedFaceUri: MutableState<String?>,
    showFaceSheet: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        OutlinedTextField(
            value = prompt.value,
            onValueChange = { prompt.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp),
            enabled = !isGenerating,
            placeholder = {
                Text(
                    "دستور شما برای خط‌دار کردن، اضافه کردن عناصر نئون یا انگلیسی ترجمه کنید (مثال: خط‌دار، عکس مارو کوچک کن ...)."
                )
            },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent
            )
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            FilterChip(
                selected = false,
                onClick = { prompt.value = "${prompt.value} " + "@المان " },
                label = { Text("@المان") }
            )

            FilterChip(
                selected = selectedFaceUri.value != null,
                onClick = { showFaceSheet.value = true },
                label = { FaceChipLabel(selectedFaceUri) },
                colors = FilterChipDefaults.filterChipColors(containerColor = DarkChipBg)
            )
        }
    }
}
