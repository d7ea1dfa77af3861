/*
 * Builds the settings screen inside MainLayout and holds the pieces its body uses: shared colors,
 * a dark-mode row that flips ThemeManager, an auto-download row that writes to
 * VidlySecurePreferences, and plain and switch row layouts. CardColor and GoldPrimary are
 * internal, so the profile and coin store screens of this package draw with the same colors. The
 * switch rows hold no state: they take their current value from the caller and report changes
 * through callbacks.
 */
package com.example.vidly.ui.dashboard.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.security.VidlySecurePreferences
import com.example.vidly.ui.dashboard.core.MainLayout
import com.example.vidly.ui.theme.ThemeManager

internal val CardColor = Color(0xFF120822)
internal val GoldPrimary = Color(0xFFF59E0B)
private val Purple = Color(0xFF7038FF)

/**
 * The settings body is ComposableSingletonsSettingsScreenKt.settingsBody, inside the app's frame.
 */
@Composable
fun SettingsScreen(navController: NavController) {
    // Back pops the stack, and the route lambda navigates, as in the other profile screens.
    MainLayout("تنظیمات", true, "settings", { navController.popBackStack() }, { navController.navigate(it) }) {
        ComposableSingletonsSettingsScreenKt.settingsBody()
    }
}

/** The label of the settings screen's button. */
internal val SettingsScreenLambda1: @Composable RowScope.() -> Unit = {
    Text("ذخیره تنظیمات", color = Color.White, fontSize = 16.sp)
}

/** Dark mode: the switch flips ThemeManager, which VidlyApp's theme follows. */
@Composable
internal fun DarkModeCardContent(isDarkMode: Boolean) {
    // The switch's new value is not used; toggleTheme flips the theme, and the row shows the
    // change only when the caller passes the new isDarkMode.
    SwitchRow(Icons.Default.DarkMode, "حالت تاریک", "نمایش برنامه با رنگ‌های تیره", isDarkMode) {
        ThemeManager.toggleTheme()
    }
}

/** Auto-download of incoming chat files, stored in VidlySecurePreferences. */
@Composable
internal fun PreferencesCardContent(prefs: VidlySecurePreferences, state: MutableState<Boolean>) {
    // The state is updated first so the switch redraws at once, and then the choice is stored.
    SwitchRow(Icons.Default.Download, "دانلود خودکار فایل‌ها", "فایل‌های دریافتی گفتگو خودکار دانلود شوند", state.value) {
        state.value = it
        prefs.setAutoDownloadEnabled(it)
    }
}

/**
 * A row with no control: a purple icon, then the title over the subtitle.
 */
@Composable
internal fun SettingItem(imageVector: ImageVector, title: String, subtitle: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(imageVector, contentDescription = null, tint = Purple)
        Spacer(Modifier.width(14.dp))
        Column {
            Text(title, color = Color.White, fontSize = 16.sp)
            Text(subtitle, color = Color.Gray, fontSize = 12.sp)
        }
    }
}

/**
 * The shared layout of the switch rows. Each change of the switch goes straight to onChange, and
 * checked comes only from the caller.
 */
@Composable
private fun SwitchRow(icon: ImageVector, title: String, subtitle: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = GoldPrimary)
        Spacer(Modifier.width(14.dp))
        // Weight 1f gives the text column the leftover width, which pushes the switch to the row's
        // end.
        Column(Modifier.weight(1f)) {
            Text(title, color = Color.White, fontSize = 16.sp)
            Text(subtitle, color = Color.Gray, fontSize = 12.sp)
        }
        Switch(
            checked = checked,
            onCheckedChange = onChange,
            colors = SwitchDefaults.colors(checkedTrackColor = Purple)
        )
    }
}
