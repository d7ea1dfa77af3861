/*
 * Shows a long toast with a fixed Persian message in the given context.
 */
package com.example.vidly.features.chat

import android.content.Context
import android.widget.Toast

class ShowDownloadSuccessToast(private val context: Context) {
    suspend operator fun invoke() {
        // LENGTH_LONG keeps this message on screen longer than the short error toasts.
        Toast.makeText(
            context,
            "فایل با موفقیت در پوشه Downloads ذخیره شد",
            Toast.LENGTH_LONG
        ).show()
    }
}
