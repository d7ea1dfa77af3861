package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each pair holds a key in first, used to match the selection, and a label in second, the only
 * part shown. Like the model sheet, it fills a ColumnScope receiver slot and writes the caller's
 * states.
 */
internal class AspectRatioSheetContent(
    private val aspectRatios: List<Pair<String, String>>,
    private val selectedRatio: MutableState<Pair<String, String>>,
    private val showRatioSheet: MutableState<Boolean>
) : @Composable ColumnScope.() -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Scrolls vertically so a list taller than the sheet stays reachable.
        Column(
            modifier = Modifier
                .padding(20.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = "نسبت تصویر (Aspect Ratio)",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(14.dp))
            aspectRatios.forEach { ratio ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp)
                        .clickable {
                            // Selection is set first, then the sheet closes; tapping the already
                            // selected row still closes it.
                            selectedRatio.value = ratio
                            showRatioSheet.value = false
                        },
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(ratio.second, color = Color.White, fontSize = 14.sp)
                    // Compares only the keys, so ratios sharing a key would all show the check.
                    if (selectedRatio.value.first == ratio.first) {
                        Icon(Icons.Default.Check, null, tint = PrimaryOrange)
                    }
                }
            }
        }
    }
}
