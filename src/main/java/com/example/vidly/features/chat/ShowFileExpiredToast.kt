/*
 * Shows a short toast with a fixed Persian message in the given context.
 */
package com.example.vidly.features.chat

import android.content.Context
import android.widget.Toast

class ShowFileExpiredToast(private val context: Context) {
    suspend operator fun invoke() {
        // Nothing here suspends, so a main-thread caller runs it at once.
        Toast.makeText(
            context,
            "فایل منقضی شده یا از سرور حذف گردیده است",
            Toast.LENGTH_SHORT
        ).show()
    }
}
