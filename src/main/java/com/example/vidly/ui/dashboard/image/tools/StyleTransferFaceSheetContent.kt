/*
 * Renders the body of a face-selection sheet, driven by three MutableState values the caller
 * shares through a small holder class. The primary button asks for the picker to open and hides
 * the sheet. A second button appears only while a face URI is set; it clears that URI and hides
 * the sheet.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * هدر و شروع انتخاب چهره.
 */
internal class StyleTransferFaceSheetContent(
    val openFacePicker: MutableState<Boolean>,
    val showFaceSheet: MutableState<Boolean>,
    val selectedFaceUri: MutableState<String?>,
)

/**
 * Declared on ColumnScope, so it can only be called inside a Column; it adds one padded inner
 * Column and keeps no state of its own.
 */
@Composable
internal fun ColumnScope.FaceSheetContent(owner: StyleTransferFaceSheetContent) {
    val openFacePicker = owner.openFacePicker
    val showFaceSheet = owner.showFaceSheet
    val selectedFaceUri = owner.selectedFaceUri
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "هویت چهره (Face Identity)",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "یک نفر را در عکس و ویدیو ثابت نگه دارید",
            color = Color.Gray,
            fontSize = 12.sp,
        )
        Spacer(modifier = Modifier.height(16.dp))

        // Sets the picker flag and hides the sheet in one click; this code never sets
        // openFacePicker back to false, so whoever observes it must reset it.
        Button(
            onClick = {
                openFacePicker.value = true
                showFaceSheet.value = false
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            colors = ButtonDefaults.buttonColors(containerColor = VidlyPurple),
        ) {
            Text("انتخاب چهره", color = Color.White, fontWeight = FontWeight.Bold)
        }

        // Reading selectedFaceUri here makes this composable recompose when it changes, so setting
        // it to null below removes this button.
        if (selectedFaceUri.value != null) {
            Spacer(modifier = Modifier.height(10.dp))
            // Clears the selection and closes the sheet together, leaving openFacePicker
            // unchanged.
            TextButton(
                onClick = {
                    selectedFaceUri.value = null
                    showFaceSheet.value = false
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("لغو انتخاب چهره", color = Color.Gray)
            }
        }
    }
}
