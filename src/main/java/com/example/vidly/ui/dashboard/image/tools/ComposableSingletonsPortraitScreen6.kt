/*
 * Shows one fixed hint line of small gray 11 sp text and takes no parameters, so the wording can
 * only be changed by editing the string literal here.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
internal fun ComposableSingletonsPortraitScreen6() {
        Text(
            text = "\u0645\u062b\u0644\u0627\u064b \u0644\u0627\u06cc\u0647\u200c\u0647\u0627\u06cc \u0645\u062a\u0646 \u0648 \u0633\u0648\u0698\u0647 \u0631\u0627 \u062c\u062f\u0627 \u06a9\u0646...",
            color = Color.Gray,
            fontSize = 11.sp
        )
    }
