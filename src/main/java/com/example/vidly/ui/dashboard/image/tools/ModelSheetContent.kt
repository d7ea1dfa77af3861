package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ColumnScope.ModelSheetContent(
    selectedVidlyModel: MutableState<String>,
    showModelSheet: MutableState<Boolean>
) {
    val columnModifier = Modifier.padding(20.dp)
    Column(
        modifier = columnModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "مدل و کیفیت عکاسی محصول",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        
        Spacer(modifier = Modifier.height(14.dp))
        
        // The label text itself is what gets written to selectedVidlyModel, so editing a label
        // also changes the stored value.
        listOf(
            "ویدلی ۱ (Vidly 1)",
            "ویدلی ۱ پرو (Vidly 1 Pro)",
            "ویدلی ۲ (Vidly 2)",
            "ویدلی ۲ پرو (Vidly 2 Pro)"
        ).forEach { model ->
            val modelRowModifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 5.dp)
            val cardShape = RoundedCornerShape(14.dp)
            val cardColors = CardDefaults.cardColors(containerColor = DarkChipBg)
            
            // clickable comes after fillMaxWidth and the vertical padding, so the whole row width
            // responds to taps but the 5dp gaps between rows do not.
            Card(
                modifier = modelRowModifier.clickable { 
                    selectedVidlyModel.value = model
                    // The model is stored first and the sheet is then hidden in the same click, so
                    // one tap both picks and dismisses.
                    showModelSheet.value = false
                },
                shape = cardShape,
                colors = cardColors
            ) {
                Text(
                    text = model,
                    modifier = Modifier.padding(14.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
