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
 * Implements the composable ColumnScope receiver function type, so an instance can be passed
 * directly as sheet content. Both states belong to the caller; this class only writes them.
 */
internal class ModelSheetContent(
    private val vidlyModels: List<VidlyModelOption>,
    private val selectedModel: MutableState<VidlyModelOption>,
    private val showModelSheet: MutableState<Boolean>
) : @Composable ColumnScope.() -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(
                text = "انتخاب مدل هوش مصنوعی Vidly",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(14.dp))
            // Selection is matched by id, not by object equality, so a model whose other fields
            // differ still highlights. An empty list leaves just the title.
            vidlyModels.forEach { model ->
                val isSelected = selectedModel.value.id == model.id
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 5.dp)
                        .clickable {
                            // Selection is stored before the sheet is closed, so the caller sees
                            // the new model once visibility turns false.
                            selectedModel.value = model
                            showModelSheet.value = false
                        },
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (isSelected) VidlyPurple.copy(alpha = 0.35f) else DarkChipBg
                    )
                ) {
                    ModelOptionContent(model)
                }
            }
        }
    }
}
