/*
 * Shows a card of four option rows and reports each user choice to the caller through one callback
 * per row. ProSettingsPanel keeps the current selections as remembered local state and passes each
 * one, with its fixed option list, to SettingSelector. SettingSelector draws one tile per option
 * and calls onSelect when a tile is tapped. The panel's onSelect lambdas update local state first
 * and then call the matching callback. The starting values are never sent to the callbacks, so the
 * caller only learns of a value once a tile is tapped.
 */
package com.example.vidly.ui.dashboard.video

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Fill colour of the selected tile in SettingSelector; unselected tiles use 0xFF302040 instead.
 */
private val Purple = Color(0xFF7038FF)
private val CardColor = Color(0xFF1E1230)

@Composable
fun ProSettingsPanel(
    onDurationChange: (String) -> Unit,
    onRatioChange: (String) -> Unit,
    onQualityChange: (String) -> Unit,
    onBuildQualityChange: (String) -> Unit
) {

    // Each initial value must equal an entry in its list below, or no tile is highlighted until
    // the first tap. For example, this one matches the third entry of durations.
    var duration by remember { mutableStateOf("30 ثانیه") }
    var ratio by remember { mutableStateOf("16:9") }
    var quality by remember { mutableStateOf("1080p") }
    var qualityLevel by remember { mutableStateOf("FAST") }

    // The lists are rebuilt on every recomposition. Their order is the left-to-right tile order.
    val durations = listOf("5 ثانیه", "10 ثانیه", "30 ثانیه", "60 ثانیه")
    val ratios = listOf("16:9", "9:16", "1:1")
    val qualities = listOf("720p", "1080p", "4K")
    val qualityLevels = listOf("FAST", "PREMIUM")

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = CardColor)
    ) {

        Column(modifier = Modifier.padding(16.dp)) {

            Text(
                "⚙️ تنظیمات پیشرفته",
                color = Color.White,
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Tapping the tile that is already selected still calls onDurationChange with the same
            // value, so callers may get repeated values.
            SettingSelector(
                title = "مدت زمان",
                items = durations,
                selected = duration,
                onSelect = {
                    duration = it
                    onDurationChange(it)
                }
            )

            SettingSelector(
                title = "نسبت تصویر",
                items = ratios,
                selected = ratio,
                onSelect = {
                    ratio = it
                    onRatioChange(it)
                }
            )

            SettingSelector(
                title = "کیفیت خروجی",
                items = qualities,
                selected = quality,
                onSelect = {
                    quality = it
                    onQualityChange(it)
                }
            )

            SettingSelector(
                title = "کیفیت ساخت",
                items = qualityLevels,
                selected = qualityLevel,
                onSelect = {
                    qualityLevel = it
                    onBuildQualityChange(it)
                }
            )
        }
    }
}

/**
 * Stateless: the highlight follows only the selected argument. A tap changes nothing on screen
 * unless the caller feeds the new value back as selected.
 */
@Composable
fun SettingSelector(
    title: String,
    items: List<String>,
    selected: String,
    onSelect: (String) -> Unit
) {

    Column(modifier = Modifier.padding(vertical = 8.dp)) {

        Text(title, color = androidx.compose.ui.graphics.Color.LightGray)

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {

            // Selection is plain string equality. If items holds duplicates, every copy is
            // highlighted and each one reports the same value.
            items.forEach { item ->

                val isSelected = item == selected

                // weight(1f) splits the row equally. With four items, each tile gets a quarter of
                // the width left after three 8dp gaps. Background and clickable come before
                // padding, so the colour and the touch area cover the tile's inner 10dp padding as
                // well.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .background(
                            if (isSelected) Purple else Color(0xFF302040),
                            RoundedCornerShape(10.dp)
                        )
                        .clickable { onSelect(item) }
                        .padding(10.dp),
                    contentAlignment = Alignment.Center
                ) {

                    Text(
                        item,
                        color = androidx.compose.ui.graphics.Color.White,
                        fontSize = MaterialTheme.typography.bodySmall.fontSize
                    )
                }
            }
        }
    }
}
