/*
 * Hosts the edit_image route inside MainLayout, routing its back and navigation callbacks through
 * the given NavController.
 */
package com.example.vidly.ui.dashboard.image

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.example.vidly.ui.dashboard.core.MainLayout

@Composable
fun EditImageScreen(navController: NavController) {
    // Back pops one stack entry, while any other chosen route goes straight to navigate.
    MainLayout(
        title = "ساخت عکس",
        showBack = true,
        currentRoute = "edit_image",
        onBack = { navController.popBackStack() },
        onNavigate = { navController.navigate(it) }
    ) {
    }
}
