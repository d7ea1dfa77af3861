/*
 * Shows a long toast with a fixed Persian message in the given context.
 */
package com.example.vidly.features.chat

import android.content.Context
import android.widget.Toast

class ShowFileSavedToast(private val context: Context) {
    suspend operator fun invoke() {
        // Uses LENGTH_LONG, unlike the short error toasts.
        Toast.makeText(
            context,
            "فایل با موفقیت ذخیره شد",
            Toast.LENGTH_LONG
        ).show()
    }
}
