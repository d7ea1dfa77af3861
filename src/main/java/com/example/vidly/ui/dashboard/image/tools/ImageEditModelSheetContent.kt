/*
 * Shows a fixed list of model labels as tappable cards inside a caller's ColumnScope. A tap writes
 * that card's label into the shared selectedVidlyModel state and sets showModelSheet to false.
 * Both states are passed in by the owner, so reads elsewhere see the change.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Keeps references to caller-owned MutableState objects rather than copies, so its writes are
 * visible to every reader of those same states.
 */
class ImageEditModelSheetContent(
    private val selectedVidlyModel: MutableState<String>,
    private val showModelSheet: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(20.dp)
        ) {
            Text("انتخاب مدل هوش مصنوعی Vidly", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            Spacer(modifier = Modifier.height(14.dp))

            // The stored selection is the full display label, so any code comparing
            // selectedVidlyModel must match these exact strings.
            val models = listOf("ویدلی ۱ (Vidly 1)", "ویدلی ۱ پرو (Vidly 1 Pro)", "ویدلی ۲ (Vidly 2)", "ویدلی ۲ پرو (Vidly 2 Pro)")
            models.forEach { model ->
                Card(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 5.dp)
                        .clickable { selectedVidlyModel.value = model; showModelSheet.value = false },
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = DarkChipBg)
                ) { ImageEditModelChipContent(model) }
            }
        }
    }
}
