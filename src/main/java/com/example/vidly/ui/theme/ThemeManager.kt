/*
 * Holds one global dark-mode flag in Compose state, starting as true, so composables that read it
 * recompose whenever it toggles.
 */
package com.example.vidly.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object ThemeManager {
    var isDarkMode by mutableStateOf(true)

    fun toggleTheme() {
        isDarkMode = !isDarkMode
    }
}
