/*
 * Shows two rows of filter chips, one for quality and one for aspect ratio, while the caller holds
 * both selections. Each row marks the chip whose label equals the selected string. A tapped chip
 * sends its label back unchanged through the matching callback.
 */
package com.example.vidly.ui.dashboard.image

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Quality and frame of the image; the labels are the values generateImage reads. */
@Composable
fun ImageSettingsPanel(
    selectedQuality: String,
    selectedRatio: String,
    onQualitySelected: (String) -> Unit,
    onRatioSelected: (String) -> Unit
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // If selectedQuality matches none of these labels, for example "1K", no chip in the row is
        // shown as selected.
        SettingsRow("کیفیت", listOf("HD", "2K", "4K"), selectedQuality, onQualitySelected)
        SettingsRow("نسبت تصویر", listOf("16:9", "1:1", "9:16"), selectedRatio, onRatioSelected)
    }
}

/**
 * Emits a title and a row without a container of its own, so both land directly in the caller's
 * Column and follow its 8dp spacing.
 */
@Composable
private fun SettingsRow(title: String, options: List<String>, selected: String, onSelected: (String) -> Unit) {
    Text(title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Selection is plain string equality, and the same label string is what onSelected
        // receives.
        options.forEach { option ->
            FilterChip(
                selected = option == selected,
                onClick = { onSelected(option) },
                label = { Text(option, color = Color.White) },
                colors = FilterChipDefaults.filterChipColors(selectedContainerColor = Color(0xFF7038FF))
            )
        }
    }
}
