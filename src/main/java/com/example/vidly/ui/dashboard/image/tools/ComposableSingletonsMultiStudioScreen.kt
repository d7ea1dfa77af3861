/*
 * Holds ready-made composable content for the multi-studio screen as fields of one object, so each
 * piece is created once, when the object is first used, and is returned as the same instance on
 * every later read. Six of the fields only point at values defined elsewhere in the package. The
 * tip card lambda builds its own row: a 22 dp icon tinted with PrimaryOrange, a 10 dp gap, and
 * light gray 11 sp text with a 16 sp line height, all inside 12 dp padding. Its ColumnScope
 * receiver means it can only be passed where column-scoped content is expected, such as a card
 * body.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the multi-studio screen.
internal object ComposableSingletonsMultiStudioScreen {

    /**
     * Because this is a val in an object, every read returns the same reference, so a parent that
     * receives this slot gets an unchanged argument each time.
     */
    internal val downloadIcon: @Composable () -> Unit = ComposableSingletonsMultiStudioScreen1

    internal val shareIcon: @Composable () -> Unit = ComposableSingletonsMultiStudioScreen2

    internal val deleteIcon: @Composable () -> Unit = ComposableSingletonsMultiStudioScreen3

    /**
     * This field has no receiver, so it fits plain label or title parameters but not column
     * content.
     */
    internal val cameraToSubjectLabel: @Composable () -> Unit = ComposableSingletonsMultiStudioScreen4

    internal val presetAnglesTitle: @Composable () -> Unit = ComposableSingletonsMultiStudioScreen5

    internal val aspectRatioTitle: @Composable () -> Unit = ComposableSingletonsMultiStudioScreen6

    // Card content: movie icon followed by the directing tip.
    internal val directingTipCardContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier =
                Modifier.padding(12.dp),
            horizontalArrangement =
                Arrangement.Start,
            verticalAlignment =
                Alignment.CenterVertically,
            content = {
                Icon(
                    imageVector =
                        Icons.Filled.Movie,
                    contentDescription =
                        null,
                    tint =
                        PrimaryOrange,
                    modifier =
                        Modifier.size(22.dp)
                )
                Spacer(
                    modifier =
                        Modifier.width(10.dp)
                )
                Text(
                    text =
                        "💡 نکته کارگردانی: اگر دوربین را پشت سوژه بگذارید، مدل باید پشت سر، لباس و فضای پشت عکس اصلی را بازسازی کند. برای نقاشی‌هایی مثل ونگوگ هم همان سبک قلم حفظ می‌شود.",
                    color =
                        Color.LightGray,
                    fontSize =
                        11.sp,
                    lineHeight =
                        16.sp
                )
            }
        )
    }

}
