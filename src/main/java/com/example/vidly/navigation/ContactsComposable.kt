/*
 * Shows the contacts screen and gives it the navigation controller; invoke is an operator, so an
 * instance can be called like a composable function from a route.
 */
package com.example.vidly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.vidly.ui.dashboard.chat.VidlyContactsScreen

/**
 * Composable for the Contacts screen.
 */
internal class ContactsComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        VidlyContactsScreen(navController)
    }
}
