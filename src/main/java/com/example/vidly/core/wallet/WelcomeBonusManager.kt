/*
 * Builds a session manager and a user repository from the given context. The bonus call reads the
 * stored user id through the session manager.
 */
package com.example.vidly.core.wallet

import android.content.Context

import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.user.UserRepository

class WelcomeBonusManager(context: Context) {

    private val sessionManager = SessionManager(context)
    private val userRepository = UserRepository()

    suspend fun giveWelcomeBonus() {
        sessionManager.getUserId()
    }
}
