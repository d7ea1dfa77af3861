/*
 * Renders the content of a face-identity panel whose behaviour runs entirely through three state
 * holders owned by the caller. Choosing a reference face sets openFacePicker and hides the panel,
 * while removing one clears selectedFaceUri and hides the panel too. Nothing here opens a picker
 * or closes a sheet directly: it only writes these flags, so whatever reads them does that work.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
 * Extension on ColumnScope so it can sit directly inside the caller's column; the shared
 * MutableState holders let the caller observe every write on recomposition.
 */
@Composable
fun ColumnScope.ImageCreateScreenFaceSheetContent(
    openFacePicker: MutableState<Boolean>,
    showFaceSheet: MutableState<Boolean>,
    selectedFaceUri: MutableState<String?>
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "هویت چهره (Face Identity)",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )

        Text(
            text = "چهره را یک‌بار ذخیره کنید و در متن‌به‌عکس، عکس‌به‌ویدیو و چندصحنه همان نفر بماند.",
            color = Color.Gray,
            fontSize = 12.sp
        )

        Spacer(Modifier.height(20.dp))

        // Raises the picker flag and hides the panel in one click. This click does not set
        // selectedFaceUri itself.
        Button(
            onClick = {
                openFacePicker.value = true
                showFaceSheet.value = false
            },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = VidlyPurple)
        ) {
            Text(
                text = "انتخاب چهره مرجع",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // The remove action shows only while a face URI is stored. A null value leaves just the
        // picker button.
        if (selectedFaceUri.value != null) {
            Spacer(Modifier.height(12.dp))
            TextButton(
                onClick = {
                    selectedFaceUri.value = null
                    showFaceSheet.value = false
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("حذف چهره مرجع", color = Color.White.copy(alpha = 0.82f)) }
        }

    }
}
