/*
 * Shows a rounded text field that fills the remaining row width and writes every edit back into
 * the shared message state. Its trailing button toggles the shared voice flag only when the device
 * supports speech recognition and audio recording is already granted. Otherwise it either requests
 * the permission through the caller's launcher or shows a short toast. The icon and its tint are
 * both read from the same flag, so any code that resets the flag also resets the button.
 */
package com.example.vidly.ui.dashboard.chat

import android.Manifest
import android.content.Context
import android.speech.SpeechRecognizer
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.example.vidly.R

// Input Field Row
@Composable
internal fun RowScope.ChatInputField(
    message: MutableState<String>,
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    isVoiceActive: MutableState<Boolean>
) {
    OutlinedTextField(
        value = message.value,
        onValueChange = { message.value = it },
        modifier = Modifier.weight(1f),
        placeholder = { Text(stringResource(R.string.ask_about_anything)) },
        trailingIcon = {
            IconButton(
                onClick = {
                    if (SpeechRecognizer.isRecognitionAvailable(context)) {
                        // The permission is checked again on every tap rather than cached, so a
                        // grant made through the launcher takes effect on the next tap.
                        val hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(
                            context, Manifest.permission.RECORD_AUDIO
                        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
                        if (hasPermission) {
                            // The first tap sets the flag to true, which shows the stop icon in
                            // red, and a second tap sets it back to false.
                            isVoiceActive.value = !isVoiceActive.value
                        } else {
                            // This tap leaves the voice flag unchanged, and whatever follows the
                            // permission result is up to the caller's launcher callback.
                            launcher.launch(Manifest.permission.RECORD_AUDIO)
                        }
                    } else {
                        // This branch runs when recognition is unavailable, whether or not the
                        // permission was granted.
                        Toast.makeText(context, "تایپ صوتی در این دستگاه در دسترس نیست", Toast.LENGTH_SHORT).show()
                    }
                }
            ) {
                // The icon and tint are chosen from the flag on each recomposition, so they follow
                // changes made anywhere to isVoiceActive.
                Icon(
                    imageVector = ImageVector.vectorResource(if (isVoiceActive.value) R.drawable.ic_stop else R.drawable.ic_mic),
                    contentDescription = "Voice Input",
                    tint = if (isVoiceActive.value) Color(0xFFFF1744) else LocalContentColor.current
                )
            }
        },
        shape = RoundedCornerShape(30.dp)
    )
}
