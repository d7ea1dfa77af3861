/*
 * Collects an optional free-text prompt and starts a generation with it, next to a link for buying
 * credits. The typed text lives only in this composable's remembered state and leaves it only
 * through onGenerate when the button is clicked. isLoading locks both the field and the generate
 * button. creditsRequired decides whether the button can be pressed and what it says.
 */
package com.example.vidly.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A prompt field with its generate button, which shows the coins the generation costs. A cost of
 * zero or less (no price for that model and resolution) shows the generation as unavailable.
 */
@Composable
fun PromptInputBar(onGenerate: (String) -> Unit, isLoading: Boolean, creditsRequired: Int, onCreditsBuy: () -> Unit) {
    // Plain remember keeps the text across recompositions, but the text is lost when this
    // composable leaves the composition or the activity is recreated.
    var text by remember { mutableStateOf("") }
    // For example, creditsRequired 5 makes available true; 0 or -2 makes it false, which disables
    // the button and shows the unavailable label.
    val available = creditsRequired > 0
    Column {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading,
            placeholder = { Text("توضیح دلخواه (اختیاری)", color = Color.Gray, fontSize = 12.sp) },
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
        )
        Spacer(Modifier.height(10.dp))
        // The text is passed exactly as typed, including an empty or blank string, because the
        // prompt is optional.
        Button(
            onClick = { onGenerate(text) },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = available && !isLoading,
            shape = RoundedCornerShape(18.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF59E0B))
        ) {
            // The branches are checked in order, so while loading the spinner shows even when the
            // cost is zero or below.
            when {
                isLoading -> CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.Black, strokeWidth = 2.dp)
                available -> Text("ساخت کلیپ ($creditsRequired اعتبار Vidly)", color = Color.Black, fontWeight = FontWeight.Bold)
                else -> Text("این افکت فعلاً در دسترس نیست", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
        // Unlike the field and the generate button, the buy link stays enabled while loading.
        TextButton(onClick = onCreditsBuy) { Text("خرید اعتبار", color = Color(0xFFF59E0B), fontSize = 12.sp) }
    }
}
