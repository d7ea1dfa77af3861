/*
 * Shows a short toast with a fixed Persian message in the given context.
 */
package com.example.vidly.features.chat

import android.content.Context
import android.widget.Toast

class ShowDownloadStorageErrorToast(private val context: Context) {
    suspend operator fun invoke() {
        Toast.makeText(
            context,
            "خطا در ذخیره\u200cسازی فایل روی حافظه",
            Toast.LENGTH_SHORT
        ).show()
    }
}
