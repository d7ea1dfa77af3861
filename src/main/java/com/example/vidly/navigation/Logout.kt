package com.example.vidly.navigation

import android.content.Context
import androidx.navigation.NavController
import com.example.vidly.core.network.ChatSocketManager
import com.example.vidly.core.session.SessionManager

/**
 * Ends the session (the drawer's and the profile's logout, through the "logout" route): the stored
 * tokens and the stored user go, the chat socket closes, and login opens with the back stack cleared.
 */
fun logout(context: Context, navController: NavController) {
    SessionManager(context).clear()
    context.getSharedPreferences("vidly_user", Context.MODE_PRIVATE).edit().clear().apply()
    ChatSocketManager.socket.disconnect()
    navController.navigate("login") {
        popUpTo(navController.graph.id) { inclusive = true }
    }
}
