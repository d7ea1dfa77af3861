/*
 * Draws a settings screen as a single column: a title, two cards, five setting rows and a
 * full-width button at the bottom. settingsBody takes the current Android context and builds one
 * VidlySecurePreferences object from it. It also keeps one mutable auto-download state, seeded
 * from those preferences. Both are handed together to PreferencesCardContent, while the dark-mode
 * card gets ThemeManager.isDarkMode. The button draws its label with saveButtonContent, which is
 * declared above settingsBody in the same object.
 */
package com.example.vidly.ui.dashboard.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.vidly.core.security.VidlySecurePreferences
import com.example.vidly.ui.theme.ThemeManager

internal object ComposableSingletonsSettingsScreenKt {
    /**
     * Given as the Button content at the end of settingsBody, so it runs inside the button's
     * RowScope.
     */
    val saveButtonContent: @Composable RowScope.() -> Unit = SettingsScreenLambda1

    // Content of the settings screen
    val settingsBody: @Composable () -> Unit = {
        val context = LocalContext.current
        val prefs = remember {
            // remember has no keys, so this preferences object is built on first composition and
            // reused on every recomposition instead of being rebuilt each time.
            VidlySecurePreferences(context)
        }
        val isAutoDownloadEnabled = remember {
            // The stored flag is read only on first composition; after that this state holds the
            // value, and the same state object is passed with prefs into the preferences card.
            mutableStateOf(prefs.isAutoDownloadEnabled())
        }
        val isDarkMode = ThemeManager.isDarkMode
        Column(modifier = Modifier.fillMaxSize()
            .background(Background)
            .padding(all = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            val title = "\u2699\ufe0f \u062a\u0646\u0638\u06cc\u0645\u0627\u062a Vidly"
            Text(text = title, color = Color.White, fontSize = 26.sp)
            Spacer(modifier = Modifier.height(height = 20.dp))
            // Each card has 7 dp of vertical padding on each side, so two stacked cards end up 14
            // dp apart with no horizontal inset.
            Card(modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 7.dp), shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = CardColor), content = {
                    DarkModeCardContent(isDarkMode)
                })
            Card(modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 7.dp), shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = CardColor), content = {
                    PreferencesCardContent(prefs, isAutoDownloadEnabled)
                })
            // The five rows are emitted in this order directly below the two cards, each with an
            // icon, a title and a subtitle.
            SettingItem(imageVector = Icons.Default.Notifications, title = "\u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627", subtitle = "\u0645\u062f\u06cc\u0631\u06cc\u062a \u067e\u06cc\u0627\u0645\u200c\u0647\u0627 \u0648 \u0627\u0637\u0644\u0627\u0639\u200c\u0631\u0633\u0627\u0646\u06cc")
            SettingItem(imageVector = Icons.Default.Storage, title = "\u0645\u062f\u06cc\u0631\u06cc\u062a \u062d\u0627\u0641\u0638\u0647", subtitle = "\u0641\u0636\u0627\u06cc \u0645\u0635\u0631\u0641\u06cc \u067e\u0631\u0648\u0698\u0647\u200c\u0647\u0627")
            SettingItem(imageVector = Icons.Default.Language, title = "\u0632\u0628\u0627\u0646", subtitle = "\u0627\u0646\u062a\u062e\u0627\u0628 \u0632\u0628\u0627\u0646 \u0628\u0631\u0646\u0627\u0645\u0647")
            SettingItem(imageVector = Icons.Default.Security, title = "\u0627\u0645\u0646\u06cc\u062a", subtitle = "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0631\u0648\u062f \u0648 \u062d\u0633\u0627\u0628")
            SettingItem(imageVector = Icons.Default.Info, title = "\u062f\u0631\u0628\u0627\u0631\u0647 Vidly", subtitle = "\u0646\u0633\u062e\u0647 \u0648 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u0631\u0646\u0627\u0645\u0647")
            Spacer(modifier = Modifier.height(height = 20.dp))
            val buttonShape = RoundedCornerShape(20.dp)
            // Color here takes its value as a packed ARGB Long literal.
            val buttonColors = ButtonDefaults.buttonColors(containerColor = Color(4285544703))
            // The button fills the column's width, which is already inset 16 dp by the column
            // padding, and has a fixed height of 55 dp.
            val buttonModifier = Modifier.fillMaxWidth()
                .height(height = 55.dp)
            // Uses the same 20 dp corner radius as the cards above, and takes its label from the
            // saveButtonContent lambda.
            Button(onClick = {}, modifier = buttonModifier, shape = buttonShape, colors = buttonColors, content = saveButtonContent)
        }
    }
}
