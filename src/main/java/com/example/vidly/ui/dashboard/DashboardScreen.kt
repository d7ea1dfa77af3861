/*
 * Builds the home screen inside MainLayout: a coin balance chip, the welcome block and a
 * scrollable list of tool tiles. Each tile navigates to one route. The balance starts from the
 * locally stored user and is replaced once by WalletManager when the screen enters composition.
 * Every tile is the same private DashboardTile, so adding a tool means one more call with a title,
 * an icon, a tint and a route.
 */
package com.example.vidly.ui.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.example.vidly.core.user.UserManager
import com.example.vidly.core.wallet.WalletManager
import com.example.vidly.ui.dashboard.core.DashboardWelcome
import com.example.vidly.ui.dashboard.core.MainLayout

/**
 * The background of the balance chip and of every tile.
 */
private val CardColor = Color(0xFF1A1028)
/**
 * Used for the coin chip's icon and text, and as the music tile's tint.
 */
private val Gold = Color(0xFFF59E0B)

/**
 * Home: the welcome, the coin balance (to the coin store) and the way into every tool hub.
 */
@Composable
fun DashboardScreen(navController: NavHostController) {
    val context = LocalContext.current
    // The starting value comes from the stored user, so the chip shows a number before the wallet
    // call finishes; with no stored user it starts at 0. remember keeps the value across
    // recompositions but not after the screen leaves the composition.
    var credits by remember { mutableStateOf(UserManager(context).getUser()?.walletBalance ?: 0L) }
    // Keyed on Unit, so the fetch runs once each time the screen enters composition, not on
    // recomposition; its result overwrites the starting value.
    LaunchedEffect(Unit) { credits = WalletManager(context).getCredits() }

    // The route lambda forwards any string from MainLayout straight to navController. The contacts
    // screen passes true and a popBackStack lambda in the second and fourth slots; this screen
    // passes false and an empty lambda.
    MainLayout("ویدلی", false, "dashboard", {}, { navController.navigate(it) }) {
        // verticalScroll lets the nine tiles scroll when the screen is shorter than the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // clip comes before background and clickable, so both the fill and the ripple follow
            // the rounded shape. The padding comes after clickable, so the padded area is tappable
            // too.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(CardColor)
                    .clickable { navController.navigate("vidly_pro") }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.Star, contentDescription = null, tint = Gold)
                Spacer(Modifier.width(8.dp))
                // Shows whatever credits currently holds, so the text changes once the wallet
                // value is assigned.
                Text("$credits سکه", color = Gold, fontSize = 15.sp)
            }
            DashboardWelcome()
            Spacer(Modifier.height(24.dp))
            // Each tile only calls navigate with a route string. Navigation Compose throws if the
            // route is not registered in the app's NavHost.
            DashboardTile("ساخت ویدیو", Icons.Filled.Videocam, Color(0xFFEF4444)) { navController.navigate("create_video") }
            DashboardTile("استودیو تصویر", Icons.Filled.Palette, Color(0xFF3B82F6)) { navController.navigate("image_studio") }
            DashboardTile("ساخت تصویر", Icons.Filled.Image, Color(0xFF06B6D4)) { navController.navigate("image_create") }
            DashboardTile("ساخت موسیقی و صدا", Icons.Filled.MusicNote, Gold) { navController.navigate("create_music") }
            DashboardTile("دستیار هوشمند", Icons.Filled.AutoAwesome, Color(0xFF10B981)) { navController.navigate("ai_assistant") }
            DashboardTile("طراح زنجیره هوشمند", Icons.Filled.AccountTree, Color(0xFFC026D3)) { navController.navigate("workflow_builder") }
            DashboardTile("گفتگو با هوش مصنوعی", Icons.Filled.Chat, Color(0xFFA855F7)) { navController.navigate("vidly_chat") }
            DashboardTile("گفتگوها", Icons.Filled.Forum, Color(0xFFEC4899)) { navController.navigate("chat_list") }
            DashboardTile("پروژه‌های من", Icons.Filled.Folder, Color.Yellow) { navController.navigate("projects") }
        }
    }
}

/**
 * One full-width row per tool. The outer vertical padding spaces the tiles apart. The inner 18dp
 * padding sits after clickable, so it is part of the tap area.
 */
@Composable
private fun DashboardTile(title: String, icon: ImageVector, tint: Color, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(CardColor)
            .clickable(onClick = onClick)
            .padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(28.dp))
        Spacer(Modifier.width(14.dp))
        Text(title, color = Color.White, fontSize = 17.sp)
    }
}
