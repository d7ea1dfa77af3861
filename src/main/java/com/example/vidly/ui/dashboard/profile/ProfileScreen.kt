/*
 * Shows and edits the signed-in user's profile. It first draws the user that UserManager has
 * stored, then asks AuthRepository once for the server's copy, stores it through UserManager and
 * reads it back, so the header and the edit fields follow the server. Saving sends the edited name
 * and username with the current avatar URL. On success it stores and shows the server's answer,
 * and either way a toast reports the outcome. The lower part of the screen only navigates to other
 * routes, logout included.
 */
package com.example.vidly.ui.dashboard.profile

import android.widget.Toast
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.user.UserManager
import com.example.vidly.data.auth.AuthRepository
import com.example.vidly.ui.dashboard.core.DrawerItem
import com.example.vidly.ui.dashboard.core.MainLayout
import kotlinx.coroutines.launch

/**
 * The stored user, refreshed from the server; name and username are edited here, and the links
 * lead to the coin store, projects, history and settings.
 */
@Composable
fun ProfileScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the context, so the same instances live across recompositions of this screen.
    val userManager = remember(context) { UserManager(context) }
    val authRepository = remember(context) { AuthRepository(SessionManager(context)) }
    // Null when nothing is stored; every read below falls back to empty text or 0 in that case.
    var user by remember { mutableStateOf(userManager.getUser()) }
    // Starts null, so the Person icon shows until the server fetch supplies an avatar; the stored
    // user is not read for it.
    var avatarUrl by remember { mutableStateOf<String?>(null) }
    // The edit fields are seeded from the stored user, so they show values before the server
    // answers.
    var name by remember { mutableStateOf(user?.name.orEmpty()) }
    var username by remember { mutableStateOf(user?.username.orEmpty()) }

    // Runs once when the screen enters composition; if fetchCurrentUser gives null, the stored
    // values and the fields stay as they are.
    LaunchedEffect(Unit) {
        authRepository.fetchCurrentUser()?.let {
            // Stores first and then re-reads, so the header shows exactly what UserManager now
            // holds.
            userManager.saveServerUser(it.id, it.phone, it.name, it.username, it.avatarUrl, it.walletBalance)
            user = userManager.getUser()
            avatarUrl = it.avatarUrl
            // Overwrites the edit fields with the server's values, which replaces anything typed
            // before the reply arrived.
            name = it.name.orEmpty()
            username = it.username.orEmpty()
        }
    }

    MainLayout("پروفایل", true, "profile", { navController.popBackStack() }, { navController.navigate(it) }) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Background)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.size(90.dp).clip(CircleShape).background(CardColor),
                contentAlignment = Alignment.Center
            ) {
                // A null or blank URL falls back to the icon; otherwise the image is cropped to
                // fill the circle.
                if (avatarUrl.isNullOrBlank()) {
                    Icon(Icons.Default.Person, contentDescription = null, tint = Color.White, modifier = Modifier.size(56.dp))
                } else {
                    AsyncImage(avatarUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(user?.name.orEmpty(), color = Color.White, fontSize = 22.sp)
            Text("@" + user?.username.orEmpty(), color = Color(0xFFBB87FC), fontSize = 14.sp)
            Text(user?.phone.orEmpty(), color = Color.Gray, fontSize = 14.sp)
            Spacer(Modifier.height(10.dp))
            // Shows 0 when there is no user or balance; tapping it opens the coin store route.
            Text(
                "${user?.walletBalance ?: 0L} سکه",
                color = GoldPrimary,
                fontSize = 16.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(CardColor)
                    .clickable { navController.navigate("vidly_pro") }
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
            Spacer(Modifier.height(20.dp))

            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth().testTag("name"),
                label = { Text("نام") },
                singleLine = true,
                shape = RoundedCornerShape(20.dp)
            )
            Spacer(Modifier.height(10.dp))
            // The username is trimmed on every change, so leading or trailing spaces never stay in
            // the field; the name is trimmed only when it is saved.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it.trim() },
                modifier = Modifier.fillMaxWidth().testTag("username"),
                label = { Text("نام کاربری") },
                singleLine = true,
                shape = RoundedCornerShape(20.dp)
            )
            Spacer(Modifier.height(12.dp))
            // Without a stored user id the click does nothing; otherwise the request runs in the
            // screen's coroutine scope, so it is cancelled if the screen leaves composition.
            Button(
                onClick = {
                    val id = user?.id ?: return@Button
                    scope.launch {
                        // The avatar URL sent back is the one the server fetch set, or null if
                        // that fetch has not yielded one.
                        val updated = authRepository.updateProfile(id.toString(), name.trim(), username, avatarUrl)
                        // A null result leaves the stored user and the header unchanged, and the
                        // fields keep the edited text for another try.
                        if (updated != null) {
                            userManager.saveServerUser(updated.id, updated.phone, updated.name, updated.username, updated.avatarUrl, updated.walletBalance)
                            user = userManager.getUser()
                        }
                        val message = if (updated != null) "پروفایل ذخیره شد" else "ذخیره پروفایل ناموفق بود"
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                },
                enabled = name.isNotBlank() && username.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7038FF), contentColor = Color.White)
            ) { Text("ذخیره تغییرات") }

            Spacer(Modifier.height(20.dp))
            DrawerItem("فروشگاه سکه", Icons.Default.Star, Color.Yellow, { navController.navigate("vidly_pro") })
            DrawerItem("پروژه‌های من", Icons.Default.Folder, Color.Yellow, { navController.navigate("projects") })
            DrawerItem("تاریخچه", Icons.Default.History, Color(0xFFFF69B4), { navController.navigate("history") })
            DrawerItem("تنظیمات", Icons.Default.Settings, Color(0xFFFF0000), { navController.navigate("settings") })
            Spacer(Modifier.height(20.dp))
            // The "logout" route is where the session is cleared and login is opened.
            Button(
                onClick = { navController.navigate("logout") },
                modifier = Modifier.fillMaxWidth().height(55.dp),
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8B5CFF), contentColor = Color.White)
            ) { Text("خروج از حساب") }
        }
    }
}
