/*
 * Fills a Row-based generate button with one of three layouts: a spinner with progress text while
 * generating, a notice when the estimated cost is zero or below, or a sparkle icon with a label
 * showing the cost. As a RowScope extension it can only be called inside a Row content lambda,
 * such as a Button's content, so its pieces lay out side by side.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.
        GenerateButtonContent(
    isGenerating: Boolean,
    estimatedCost: Int
) {

    // isGenerating takes priority, so the cost is not checked while it is true and even a cost of
    // 0 shows the spinner.
    if (isGenerating) {

        // The 24dp spinner with a 2dp stroke sits before the text, separated by a 10dp gap.
        CircularProgressIndicator(
            modifier =
                Modifier.size(24.dp),

            color = Color.Black,

            strokeWidth = 2.dp
        )

        Spacer(
            modifier =
                Modifier.width(10.dp)
        )

        Text(
            text =
                "در حال تولید ویدیو از عکس...",

            color = Color.Black,

            fontSize = 16.sp,

            fontWeight =
                FontWeight.Bold
        )

    } else {

        // A cost of 0 or below means the chosen model and resolution are unsupported, so
        // estimatedCost = 0 shows this white notice instead of the icon and a cost of 0.
        if (estimatedCost <= 0) {

            Text(
                text =
                    "ترکیب مدل و رزولوشن پشتیبانی نمی‌شود",

                color = Color.White,

                fontSize = 14.sp,

                fontWeight =
                    FontWeight.Bold
            )

        } else {

            // contentDescription is null, so accessibility services skip the icon and the label
            // beside it carries the meaning.
            Icon(
                imageVector =
                    Icons.Default
                        .AutoAwesome,

                contentDescription = null,

                tint = Color.Black
            )

            Spacer(
                modifier =
                    Modifier.width(8.dp)
            )

            // The cost is placed inside the label, so estimatedCost = 12 renders the number 12 in
            // the text.
            Text(
                text =
                    "تولید ($estimatedCost اعتبار Vidly)",

                color = Color.Black,

                fontSize = 16.sp,

                fontWeight =
                    FontWeight.Bold
            )
        }
    }
}
