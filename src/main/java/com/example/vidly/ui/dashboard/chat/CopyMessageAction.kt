/*
 * A click handler that copies one chat message's text to the clipboard and confirms it with a
 * short toast.
 */
package com.example.vidly.ui.dashboard.chat

import android.content.Context
import android.widget.Toast

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.example.vidly.core.ai.AiMessage

class CopyMessageAction(
    private val clipboardManager: ClipboardManager,
    private val msg: AiMessage,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // The plain text is wrapped in AnnotatedString because the Compose ClipboardManager takes
        // that type; an empty message still copies an empty string and still shows the toast.
        clipboardManager.setText(AnnotatedString(msg.text))
        Toast.makeText(context, "کپی شد", Toast.LENGTH_SHORT).show()
    }
}
