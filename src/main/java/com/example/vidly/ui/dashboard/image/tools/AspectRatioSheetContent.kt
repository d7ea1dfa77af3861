/*
 * Shows a scrollable sheet listing aspect-ratio choices and marks the one in the shared
 * selectedRatio state. Tapping a row writes that pair into selectedRatio and sets showRatioSheet
 * to false, so the caller, which owns both states, can react and close the sheet. Each pair's
 * first element identifies the ratio and its second is the label shown.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Divider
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

class AspectRatioSheetContent(
    private val aspectRatios: List<Pair<String, String>>,
    private val selectedRatio: MutableState<Pair<String, String>>,
    private val showRatioSheet: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        // Remembered across recompositions, so the scroll position holds while the selection
        // changes.
        val scrollState = rememberScrollState()

        Column(
            modifier = Modifier
                .padding(20.dp)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("نسبت تصویر (Aspect Ratio)", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("قاب خروجی تصویر را انتخاب کنید", color = Color.Gray, fontSize = 12.sp)
            Spacer(Modifier.height(16.dp))

            // Rows follow list order; an empty list leaves only the two header texts.
            aspectRatios.forEach { ratio ->
                val isSel = selectedRatio.value.first == ratio.first
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp)
                        .clickable { selectedRatio.value = ratio; showRatioSheet.value = false },
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        ratio.second,
                        color = if (isSel) PrimaryOrange else Color.White,
                        fontSize = 14.sp,
                        fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal
                    )
                    if (isSel) {
                        Icon(Icons.Default.Check, null, tint = PrimaryOrange)
                    }
                }
                // Drawn after every row, the last one included.
                Divider(color = Color.White.copy(alpha = 0.08f))
            }
        }
    }
}
