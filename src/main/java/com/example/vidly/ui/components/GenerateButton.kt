/*
 * Draws a full-width, 56dp generate button whose gradient background covers the whole button. The
 * label shows the action text and the coin cost. The Material Button handles clicks and the
 * enabled state. A Box inside it paints the gradient and centres either a spinner or the label,
 * depending on isLoading.
 */
package com.example.vidly.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The purple generate button with its coin cost; while isLoading it shows a spinner and takes no
 * clicks.
 */
@Composable
fun GenerateButton(text: String, cost: Int, isLoading: Boolean, onClick: () -> Unit) {
    // Both the enabled and disabled container colours are transparent and contentPadding is empty,
    // so the inner Box's gradient reaches the edges and stays visible while loading disables the
    // button.
    Button(
        onClick = onClick,
        enabled = !isLoading,
        modifier = Modifier.fillMaxWidth().height(56.dp),
        shape = RoundedCornerShape(18.dp),
        contentPadding = PaddingValues(),
        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, disabledContainerColor = Color.Transparent)
    ) {
        Box(
            modifier = Modifier.fillMaxSize()
                .background(Brush.horizontalGradient(listOf(Color(0xFF7038FF), Color(0xFFC026D3)))),
            contentAlignment = Alignment.Center
        ) {
            // The spinner takes the label's place instead of sitting beside it, so the button
            // keeps the same 56dp height in both states.
            if (isLoading) {
                CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(24.dp))
            } else {
                // The cost is interpolated exactly as passed, with two spaces around the
                // separator; for example, a cost of 3 simply shows the number 3 before the coin
                // word.
                Text("$text  •  $cost سکه", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
