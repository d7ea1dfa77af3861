/*
 * Fills its parent with a purple gradient that shows the coin balance and a button to the store
 * route.
 */
package com.example.vidly.ui.dashboard.music

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * The audio studio's balance card: the coins left and a way to the coin store.
 */
@Composable
fun CreditsCardContent(navController: NavController, credits: Long) {
    // fillMaxSize makes the gradient cover whatever size the enclosing container gives.
    // SpaceBetween pins the label to the top and the button to the bottom, with the balance
    // between them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(Color(0xFF7038FF), Color(0xFF3B087A))))
            .padding(18.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Text("موجودی سکه شما", color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp)
        // credits is a Long printed as is, with no digit grouping.
        Text("$credits سکه", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        // This navigates by the literal route "vidly_pro", which must match a destination in the
        // nav graph, or navigate throws.
        Button(
            onClick = { navController.navigate("vidly_pro") },
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF59E0B))
        ) { Text("افزایش موجودی", color = Color.Black, fontSize = 12.sp) }
    }
}
