package com.example.vidly.ui.dashboard.chat

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.example.vidly.core.ai.AiMessage

/**
 * A function object, so it can be passed directly as an onClick handler; each list item gets one
 * bound to its own message.
 */
internal class CopyMessageAction(
    private val clipboardManager: ClipboardManager,
    private val msg: AiMessage,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        clipboardManager.setText(AnnotatedString(msg.text))
        Toast.makeText(context, "کپی شد", Toast.LENGTH_SHORT).show()
    }
}
