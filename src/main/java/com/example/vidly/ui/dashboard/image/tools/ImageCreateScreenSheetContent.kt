/*
 * Shows a scrollable list of image models as tappable cards inside a caller's sheet, and reads and
 * writes selection and visibility state that the caller owns. The constructor takes the list and
 * two MutableState holders, and the ColumnScope invoke operator draws the content. Reading
 * selectedModel.value during composition restyles the cards when the selection changes. A tap
 * stores the model and sets showModelSheet to false, so the caller closes the sheet by watching
 * that flag.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Both MutableState values belong to the caller, so writes made here show up wherever the same
 * holders are read.
 */
class ImageCreateScreenSheetContent(
    private val vidlyModels: List<VidlyImageModel>,
    private val selectedModel: MutableState<VidlyImageModel>,
    private val showModelSheet: MutableState<Boolean>
) {
    // Content of the model picker bottom sheet
    @Composable
    operator fun ColumnScope.invoke() {
        // Padding comes before verticalScroll, so the inset stays fixed and the content scrolls
        // inside it.
        Column(
            modifier = Modifier
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "انتخاب مدل هوش مصنوعی Vidly",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                "مدل مناسب کارتان را انتخاب کنید. برای زبان فارسی Vidly 1 پیشنهاد می\u200cشود.",
                color = Color.Gray,
                fontSize = 12.sp
            )
            Spacer(Modifier.height(16.dp))

            // Each model gets one card, and an empty list leaves only the header. Selection is
            // matched by id, so models that share an id would all be highlighted.
            vidlyModels.forEach { model ->
                val isSelected = selectedModel.value.id == model.id

                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp)
                        .clickable {
                            // Pick the model and close the sheet
                            selectedModel.value = model
                            showModelSheet.value = false
                        },
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (isSelected) VidlyPurple.copy(alpha = 0.35f) else DarkChipBg
                    ),
                    border = CardDefaults.outlinedCardBorder(false).let { baseBorder ->
                        val colors = if (isSelected) listOf(PrimaryOrange, VidlyPurple) else listOf(
                            Color.Gray.copy(alpha = 0.3f),
                            Color.Gray.copy(alpha = 0.3f)
                        )
                        // The unselected case passes two equal gray stops, so its gradient draws
                        // as one flat color.
                        baseBorder.copy(brush = Brush.linearGradient(colors))
                    }
                ) {
                    ModelCardContent(model)
                }
            }
        }
    }
}
