/*
 * Draws a fixed-width side menu panel inside one rounded dark Surface, holding a logo, a greeting,
 * seven navigation rows and a logout button. VidlyDrawer keeps no state of its own. The caller
 * passes the current screen key and two callbacks. Every row and the button report a route string
 * through onNavigate and then call onClose. DrawerItem renders a single row and highlights it when
 * the caller-computed selected flag is true. That flag comes from exact string equality between
 * currentScreen and the row's key, so a key that matches no row leaves every row unhighlighted.
 */
package com.example.vidly.ui.dashboard.core

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.R

/**
 * LightPurple serves both as the selected-row highlight, at 25% alpha, and as the logout button's
 * container color.
 */
private val LightPurple = Color(0xFF8B5CFF)
private val Purple = Color(0xFF7038FF)

@Composable
fun VidlyDrawer(
    onClose: () -> Unit,
    currentScreen: String,
    onNavigate: (String) -> Unit
) {
    // The panel is 280 dp wide and fills the height. Only the start-side corners are rounded, so
    // the end edge stays square; under right-to-left layout direction the start side is the right
    // edge.
    Surface(
        modifier = Modifier
            .fillMaxHeight()
            .width(280.dp),
        shape = RoundedCornerShape(topStart = 30.dp, bottomStart = 30.dp),
        color = Color(0xFF120820),
        shadowElevation = 12.dp
    ) {

        // Children stack from the top and are centered horizontally. The 24 dp padding sits inside
        // the surface, so rows using fillMaxWidth span 280 − 48 = 232 dp.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null contentDescription means accessibility services skip the logo.
            Image(
                painter = painterResource(id = R.drawable.ic_logo),
                contentDescription = null,
                modifier = Modifier.size(90.dp)
            )

            Spacer(Modifier.height(8.dp))

            // The newline in the literal splits the greeting over two lines. The text is fixed and
            // does not depend on any signed-in user.
            Text(
                "سلام 👋\nکاربر مهمان",
                color = Color.White,
                fontSize = 16.sp
            )


            // Together with the next spacer this leaves a 40 dp gap before the menu rows.
            Spacer(Modifier.height(20.dp))
            Spacer(Modifier.height(20.dp))

            // -------- منوی کشویی --------
            DrawerItem(
                title = "داشبورد",
                icon = Icons.Default.Home,
                color = Color.Green,
                onClick = {
                    onNavigate("dashboard")
                    onClose()
                },
                selected = currentScreen == "dashboard"
            )


            // Like the dashboard row above, each row calls onNavigate with its key before onClose,
            // so the caller receives the new route while the drawer is still open. Its selected
            // flag compares that same key against currentScreen.
            DrawerItem(
                title = "پروژه‌های من",
                icon = Icons.Default.Folder,
                color = Color.Yellow,
                onClick = {
                    onNavigate("projects")
                    onClose()
                },
                selected = currentScreen == "projects"
            )

            DrawerItem(
                title = "تاریخچه",
                icon = Icons.Default.History,
                color = Color(0xFFFF69B4),
                onClick = {
                    onNavigate("history")
                    onClose()
                },
                selected = currentScreen == "history"
            )

            // The key here is vidly_pro, so currentScreen must equal exactly that string for this
            // row to be highlighted.
            DrawerItem(
                title = "فروشگاه سکه",
                icon = Icons.Default.Star,
                color = Color.Yellow,
                onClick = {
                    onNavigate("vidly_pro")
                    onClose()
                },     selected = currentScreen == "vidly_pro"
            )

            DrawerItem(
                title = "پروفایل",
                icon = Icons.Default.Person,
                color = Color(0xFFFFE0A3),
                onClick = {
                    onNavigate("profile")
                    onClose()
                }, selected = currentScreen == "profile"
            )

            DrawerItem(
                title = "تنظیمات",
                icon = Icons.Default.Settings,
                color = Color(0xFFFF0000),
                onClick = {onNavigate("settings")
                    onClose()  },
                selected = currentScreen == "settings"
            )

            // This row sends diagnostic, and its selection compares against diagnostic as well.
            DrawerItem(
                title = "راهنما",
                icon = Icons.Default.Help,
                color = Color.Cyan,
                onClick = {
                    onNavigate("diagnostic")
                    onClose()
                },
                selected = currentScreen == "diagnostic"
            )

            // A 60 dp gap separates the logout button from the last row. The Column has no scroll
            // modifier, so content taller than the panel cannot be scrolled into view.
            Spacer(Modifier.height(60.dp))

            // Logout goes through the same onNavigate channel with the key logout. No row compares
            // against that key, so nothing is highlighted when currentScreen is logout.
            Button(
                onClick = {
                    onNavigate("logout")
                    onClose()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp),
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = LightPurple
                )
            ) {
                // The icon and label form the button's content row, with a 10 dp spacer between
                // them.
                Icon(Icons.Default.Logout, contentDescription = null)
                Spacer(Modifier.width(10.dp))
                Text("خروج")
            }
        }
    }
}

// -----------------------------------------------------------------------------
// آیتم‌های داخل منوی کشویی
// -----------------------------------------------------------------------------
@Composable
fun DrawerItem(
    title: String,
    icon: ImageVector,
    color: Color,
    onClick: () -> Unit,
    selected: Boolean = false
) {
    // Modifier order matters here. clip comes before background, so the highlight takes the 18 dp
    // rounded shape. clickable comes before padding, so the touch area and ripple cover the whole
    // padded row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(
                if (selected) LightPurple.copy(alpha = 0.25f)
                else Color.Transparent
            )
            .clickable { onClick() }
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The tint applies the row's color to the icon only; the title stays white in every row.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = color
        )
        Spacer(Modifier.width(16.dp))
        Text(
            text = title,
            color = Color.White,
            fontSize = 17.sp
        )
    }
}
