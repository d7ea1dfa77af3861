/*
 * Shows a short toast with a fixed Persian message in the given context.
 */
package com.example.vidly.features.chat

import android.content.Context
import android.widget.Toast

class ShowSendFileFailedToast(private val context: Context) {
    suspend operator fun invoke() {
        // Toast.show needs a Looper thread, so run this on the main thread.
        Toast.makeText(context, "خطا در ارسال فایل", Toast.LENGTH_SHORT).show()
    }
}
