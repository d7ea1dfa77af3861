/*
 * Shows the profile form that follows the first sign-in: the phone number as fixed text, plus name
 * and username fields. Both fields live in remembered Compose state, and the gradient box at the
 * bottom acts as the submit button. onSubmit receives the name trimmed at submit time and the
 * username, which is already trimmed as it is typed. Nothing is submitted while either field is
 * blank.
 */
package com.example.vidly.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This is the accent that starts the button gradient. LoginScreen keeps its own private copy.
 */
private val Purple = Color(0xFF7038FF)

/**
 * After the first sign-in: the phone is shown read-only; name and username are asked for.
 */
@Composable
fun CompleteProfileScreen(phone: String, onSubmit: (String, String) -> Unit) {
    // Plain remember, not rememberSaveable, so typed values are lost when the activity is
    // recreated, for example on rotation.
    var name by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }

    // The gradient fills the whole screen, and the form card is centred on it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(brush = Brush.verticalGradient(colors = listOf(Color(0xFF3B087A), Color(0xFF120022)))),
        contentAlignment = Alignment.Center
    ) {
        // The modifier order matters: the first padding leaves a margin outside the rounded card,
        // and the padding after background insets the content inside it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(25.dp)
                .clip(RoundedCornerShape(30.dp))
                .background(Color(0xFF1A0D2E).copy(0.85f))
                .padding(30.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("تکمیل پروفایل", color = Color.White, fontSize = 25.sp)
            Spacer(modifier = Modifier.height(10.dp))
            // The phone is plain Text, not a field, so it cannot be changed on this screen.
            Text(phone, color = Color.LightGray, fontSize = 14.sp)
            Spacer(modifier = Modifier.height(25.dp))
            // The test tag "name" lets UI tests find this field. The name is kept as typed and
            // trimmed only on submit.
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth().testTag("name"),
                label = { Text("نام") },
                singleLine = true,
                shape = RoundedCornerShape(20.dp)
            )
            Spacer(modifier = Modifier.height(15.dp))
            OutlinedTextField(
                value = username,
                onValueChange = { username = it.trim() },
                modifier = Modifier.fillMaxWidth().testTag("username"),
                label = { Text("نام کاربری") },
                singleLine = true,
                shape = RoundedCornerShape(20.dp)
            )
            Spacer(modifier = Modifier.height(25.dp))
            // The box is never shown as disabled. A tap with a blank field simply does nothing.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(brush = Brush.horizontalGradient(colors = listOf(Purple, Color(0xFFB14CFF))))
                    .clickable { if (name.isNotBlank() && username.isNotBlank()) onSubmit(name.trim(), username) },
                contentAlignment = Alignment.Center
            ) {
                Text("ذخیره و ادامه", color = Color.Yellow, fontSize = 17.sp)
            }
        }
    }
}
