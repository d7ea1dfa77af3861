/*
 * Renders a fixed welcome header with no parameters or state. It is a horizontally centered column
 * holding a bold 26 sp title and a 14 sp subtitle, with 8 dp between them.
 */
package com.example.vidly.ui.dashboard.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Both texts are white whatever the theme, so they are readable only on a dark surface drawn
 * behind this composable.
 */
@Composable
fun DashboardWelcome() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Arrangement.Top packs children from the top, so this spacer alone sets the 60 dp gap
        // above the title.
        Spacer(Modifier.height(60.dp))

        Text(
            text = "خوش آمدی به vidly",
            color = Color.White,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(8.dp))

        Text(
            text = "هر ایده‌ای رو به ویدیو، عکس و صدا تبدیل کن",
            color = Color.White,
            fontSize = 14.sp
        )
    }
}
