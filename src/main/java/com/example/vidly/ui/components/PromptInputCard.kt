/*
 * Lays out a labelled, multi-line prompt field with two buttons beneath it: one to upload an audio
 * file and one to toggle recording. It keeps no state. The prompt text and the recording flag come
 * from the caller, and each edit or tap goes back through a callback, so the caller decides what
 * changes. One enabled flag switches the field and both buttons on or off together.
 */
package com.example.vidly.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A titled prompt field with two actions under it: upload a file and start/stop recording.
 */
@Composable
fun PromptInputCard(
    prompt: String,
    onPromptChange: (String) -> Unit,
    label: String,
    placeholder: String,
    enabled: Boolean,
    onUploadClick: () -> Unit,
    onRecordClick: () -> Unit,
    isRecording: Boolean
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF120822))
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(label, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // The caller owns both value and onValueChange, so typed text appears only once the
            // caller passes the changed prompt back in. heightIn comes before padding, so the
            // 110dp minimum includes the 8dp top padding, leaving the field itself at least 102dp
            // tall.
            OutlinedTextField(
                value = prompt,
                onValueChange = onPromptChange,
                enabled = enabled,
                placeholder = { Text(placeholder, fontSize = 12.sp) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 110.dp).padding(top = 8.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
            )
            Row(modifier = Modifier.padding(top = 10.dp)) {
                // The button only reports the tap; choosing the file is left to onUploadClick.
                OutlinedButton(onClick = onUploadClick, enabled = enabled) {
                    Icon(Icons.Filled.UploadFile, contentDescription = null)
                    Text(" فایل صوتی", fontSize = 12.sp)
                }
                Spacer(Modifier.width(8.dp))
                // One button toggles recording: its icon, tint and label follow isRecording, but
                // flipping the flag is up to onRecordClick. Because it shares the enabled flag, a
                // recording in progress cannot be stopped from this button while enabled is false.
                OutlinedButton(onClick = onRecordClick, enabled = enabled) {
                    Icon(if (isRecording) Icons.Filled.Stop else Icons.Filled.Mic, contentDescription = null,
                        tint = if (isRecording) Color.Red else Color.White)
                    Text(if (isRecording) " توقف ضبط" else " ضبط صدا", fontSize = 12.sp)
                }
            }
        }
    }
}
