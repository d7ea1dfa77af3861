/*
 * Click handler usable as a plain () -> Unit lambda: when invoked, it copies the sample item's
 * prompt into the shared prompt state and shows a short confirmation toast.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

class PromptSampleClick(
    private val item: PromptSampleItem, private val context: Context, private val prompt: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // ✅ فقط درج پرامپت
        prompt.value = item.prompt
        Toast
            .makeText(context, "پرامپت درج شد ✨", Toast.LENGTH_SHORT)
            .show()
    }
}
