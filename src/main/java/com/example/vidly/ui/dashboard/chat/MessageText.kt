/*
 * Shows a message's text in white, aligned to the start edge of whatever layout direction the
 * caller provides.
 */
package com.example.vidly.ui.dashboard.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign

import com.example.vidly.core.ai.AiMessage

@Composable
fun MessageText(
    msg: AiMessage
) {
    Text(
        text = msg.text,
        color = Color.White,
        textAlign = TextAlign.Start
    )
}
