/*
 * Renders a phone-number verification form that collects a six-digit code and an optional referral
 * code, then passes both to the caller through onVerifyCode. All state is held in remembered
 * Compose values inside OtpScreen, so it survives recomposition but resets when the screen leaves
 * composition. A coroutine keyed on isResendEnabled counts a 120-second timer down. When the timer
 * reaches zero the resend link appears, and tapping it calls onResendCode and clears the flag,
 * which starts the countdown again. Navigation is left to the onBack and onChangePhone callbacks.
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.R
import kotlinx.coroutines.delay

/**
 * Start colour of the verify button's gradient.
 */
private val Purple = Color(0xFF7038FF)
/**
 * initialOtpCode seeds the code field only on first composition, because the state is remembered
 * without a key, so later changes to that argument are ignored.
 */
@Composable
fun OtpScreen(
    phoneNumber: String,
    initialOtpCode: String = "",
    onVerifyCode: (String, String?) -> Unit,
    onBack: () -> Unit,
    onChangePhone: () -> Unit,
    onResendCode: () -> Unit
) {
    var otpCode by remember { mutableStateOf(initialOtpCode) }
    var referralCode by remember { mutableStateOf("") }
    // Seconds left before resending is offered, so the first countdown runs two minutes.
    var countdownSeconds by remember { mutableStateOf(120) }
    // Starts false so the LaunchedEffect begins counting as soon as the screen is first composed.
    var isResendEnabled by remember { mutableStateOf(false) }

    // Restarts the countdown whenever resending becomes disabled again
    LaunchedEffect(isResendEnabled) {
        // When the flag turns true, the effect relaunches with the new key, and returning here
        // leaves the link visible without starting another timer.
        if (isResendEnabled) return@LaunchedEffect
        countdownSeconds = 120
        isResendEnabled = false
        // Each pass waits one second and then decrements, so counting from 120 the loop ends after
        // about 120 seconds; Compose cancels it if the screen leaves composition.
        while (countdownSeconds > 0) {
            delay(1000)
            countdownSeconds--
        }
        isResendEnabled = true
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF3B087A),
                        Color(0xFF120022)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // Clipping before the background gives the translucent fill its rounded shape, and the
        // second padding insets the content inside the card.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(25.dp)
                .clip(RoundedCornerShape(30.dp))
                .background(Color(0xFF1A0D2E).copy(0.85f))
                .padding(30.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_logo),
                contentDescription = null,
                modifier = Modifier.size(110.dp)
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text("تایید شماره موبایل", color = Color.White, fontSize = 25.sp)
            Spacer(modifier = Modifier.height(10.dp))
            // The phone number is inserted exactly as passed in, with no formatting.
            val otpHintText = "کد ارسال شده به $phoneNumber را وارد کنید"
            Text(otpHintText, color = Color.LightGray, fontSize = 14.sp)
            Spacer(modifier = Modifier.height(25.dp))
            OutlinedTextField(
                value = otpCode,
                onValueChange = { if (it.length <= 6 && it.all { c -> c.isDigit() }) otpCode = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("کد تایید") },
                placeholder = { Text("123456") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                shape = RoundedCornerShape(20.dp)
            )
            Spacer(modifier = Modifier.height(15.dp))
            OutlinedTextField(
                value = referralCode,
                onValueChange = { if (it.length <= 15) referralCode = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("کد معرف") },
                placeholder = { Text("اختیاری") },
                singleLine = true,
                shape = RoundedCornerShape(20.dp)
            )
            Spacer(modifier = Modifier.height(25.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                Purple,
                                Color(0xFFB14CFF)
                            )
                        )
                    )
                    .clickable { if (otpCode.length == 6) onVerifyCode(otpCode, referralCode.trim().ifBlank { null }) },
                contentAlignment = Alignment.Center
            ) {
                Text("تایید کد", color = Color.Yellow, fontSize = 17.sp)
            }
            Spacer(modifier = Modifier.height(20.dp))
            if (!isResendEnabled) {
                // Splits the seconds into whole minutes and zero-padded seconds, so 75 shows as
                // 1:15 and 65 as 1:05.
                val minutes = countdownSeconds / 60
                val seconds = String.format("%02d", countdownSeconds % 60)
                Text(text = "ارسال مجدد کد تا $minutes:$seconds", color = Color.LightGray, fontSize = 14.sp)
            } else {
                Text(
                    text = "ارسال مجدد کد",
                    color = Color(0xFFB98CFF),
                    fontSize = 14.sp,
                    modifier = Modifier.clickable {
                        // Setting the flag to false changes the LaunchedEffect key, which restarts
                        // the timer at 120 and hides this link until the timer finishes.
                        onResendCode()
                        countdownSeconds = 120 // ریست کردن تایمر
                        isResendEnabled = false
                    }
                )
            }
            Spacer(modifier = Modifier.height(15.dp))
            // Only forwards the tap to the caller's callback; this screen does no navigation
            // itself.
            Text("تغییر شماره موبایل", color = Color.White, fontSize = 14.sp,
                modifier = Modifier.clickable { onChangePhone() })
            Spacer(modifier = Modifier.height(10.dp))
            Text("بازگشت", color = Color(0xFFB98CFF), fontSize = 14.sp,
                modifier = Modifier.clickable { onBack() })
        }
    }
}
