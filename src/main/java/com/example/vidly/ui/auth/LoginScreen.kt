/*
 * Collects an Iranian-style mobile number and passes it to onLogin unchanged once it is valid. The
 * field's change filter allows only digits, up to 11 of them. Validity is computed again on each
 * recomposition from the current text. The gradient box acts as the send button and ignores taps
 * until the number is valid. Layout and colours match CompleteProfileScreen.
 */
package com.example.vidly.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.R

/**
 * This is the accent that starts the button gradient. CompleteProfileScreen keeps its own private
 * copy.
 */
private val Purple = Color(0xFF7038FF)

/**
 * Asks for the mobile number (09… with 11 digits) and hands it on as typed.
 */
@Composable
fun LoginScreen(onLogin: (String) -> Unit) {
    // Plain remember, so the typed number is lost when the activity is recreated.
    var phone by remember { mutableStateOf("") }
    // For example, "09123456789" has 11 characters and starts with 09, so it is valid.
    // "9123456789" has only 10 characters, so it is not.
    val isValid = phone.length == 11 && phone.startsWith("09")

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(brush = Brush.verticalGradient(colors = listOf(Color(0xFF3B087A), Color(0xFF120022)))),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(25.dp)
                .clip(RoundedCornerShape(30.dp))
                .background(Color(0xFF1A0D2E).copy(0.85f))
                .padding(30.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The logo is decorative, so it has no content description.
            Image(
                painter = painterResource(id = R.drawable.ic_logo),
                contentDescription = null,
                modifier = Modifier.size(110.dp)
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text("ورود به ویدلی", color = Color.White, fontSize = 25.sp)
            Spacer(modifier = Modifier.height(10.dp))
            Text("شماره موبایل خود را وارد کنید", color = Color.LightGray, fontSize = 14.sp)
            Spacer(modifier = Modifier.height(25.dp))
            // The test tag "phone" lets UI tests find this field.
            OutlinedTextField(
                value = phone,
                onValueChange = { if (it.length <= 11 && it.all { c -> c.isDigit() }) phone = it },
                modifier = Modifier.fillMaxWidth().testTag("phone"),
                label = { Text("شماره موبایل") },
                placeholder = { Text("09123456789") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                shape = RoundedCornerShape(20.dp)
            )
            Spacer(modifier = Modifier.height(25.dp))
            // The box is never shown as disabled. A tap with an invalid number does nothing.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(brush = Brush.horizontalGradient(colors = listOf(Purple, Color(0xFFB14CFF))))
                    .clickable { if (isValid) onLogin(phone) },
                contentAlignment = Alignment.Center
            ) {
                Text("ارسال کد تایید", color = Color.Yellow, fontSize = 17.sp)
            }
        }
    }
}
