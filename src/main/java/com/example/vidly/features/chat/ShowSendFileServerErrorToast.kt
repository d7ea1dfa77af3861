/*
 * Shows a short toast with a fixed Persian message in the given context.
 */
package com.example.vidly.features.chat

import android.content.Context
import android.widget.Toast

class ShowSendFileServerErrorToast(private val context: Context) {
    suspend operator fun invoke() {
        // Nothing here suspends; the toast is queued and shown on the main thread.
        Toast.makeText(
            context,
            "خطا در آپلود فایل روی سرور",
            Toast.LENGTH_SHORT
        ).show()
    }
}
