/*
 * Lays out three numbered step markers in an evenly spaced row, joined by short grey dividers.
 * Each step's done flag is worked out at composition. Step one depends on whether an image URI is
 * held, step two is always on, and step three follows the isGenerating value passed in.
 * inputImageUri is read from state, so the row recomposes when it changes. isGenerating is a plain
 * Boolean, so step three only changes when a new instance is built.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// ─────────────────────────────────────────────────────────────
// مخاطب: ردیف نشانگرهای مراحل (عکس → زاویه → تولید)
// ─────────────────────────────────────────────────────────────

internal class StepIndicatorRowContent(
    private val isGenerating: Boolean,
    private val inputImageUri: MutableState<String?>
) {

    @Composable
    operator fun invoke(
        scope: ColumnScope
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            /* پرچم: گام ۱ کامل است؟ — صرفاً یک عکس نگه‌داشته‌شده */
            StepIndicatorItem(
                "۱",
                "عکس",
                "آپلود کنید",
                inputImageUri.value != null
            )

            // The dividers are fixed 20dp rules at 40% grey, so the markers alone set the row's
            // height.
            Divider(
                modifier = Modifier.width(20.dp),
                color = Color.Gray.copy(alpha = 0.4f)
            )

            // True is passed unconditionally, so step two shows as done even before an image is
            // chosen.
            StepIndicatorItem(
                "۲",
                "زاویه",
                "انتخاب زاویه",
                true
            )

            Divider(
                modifier = Modifier.width(20.dp),
                color = Color.Gray.copy(alpha = 0.4f)
            )

            // This flag is true only while generation runs and goes false again once it finishes
            // or fails.
            StepIndicatorItem(
                "۳",
                "تولید",
                "بسازید",
                isGenerating
            )
        }
    }
}
