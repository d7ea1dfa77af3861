/*
 * Draws a full-width, fixed-height prompt text field bound to a MutableState that the caller owns,
 * so every keystroke is written straight back into that state. Editing is turned off while
 * isGenerating is true.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.additionalPromptField(isGenerating: Boolean, additionalPrompt: MutableState<String>) {
    // The container and border colors are all transparent, so only the white text and the gray
    // placeholder show over the parent's background. The 85dp height is fixed, so longer text
    // scrolls inside the field instead of growing it.
    OutlinedTextField(value = additionalPrompt.value, onValueChange = { additionalPrompt.value = it }, modifier = Modifier.fillMaxWidth().height(85.dp).padding(6.dp), enabled = !isGenerating, placeholder = { androidx.compose.material3.Text("پرامپت اضافی...", fontSize = 10.sp, color = Color.Gray) }, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent, focusedBorderColor = Color.Transparent, unfocusedBorderColor = Color.Transparent))
}
