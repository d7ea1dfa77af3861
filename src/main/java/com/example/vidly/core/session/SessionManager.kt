/*
 * Holds the signed-in session (access token, refresh token and user id) in the private
 * vidly_session file; saveSession writes all three in one edit, and clear wipes them together.
 */
package com.example.vidly.core.session

import android.content.Context
import android.content.SharedPreferences

class SessionManager(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("vidly_session", Context.MODE_PRIVATE)

    fun saveSession(accessToken: String, refreshToken: String, userId: Int) {
        prefs.edit()
            .putString("access_token", accessToken)
            .putString("refresh_token", refreshToken)
            .putInt("user_id", userId)
            .apply()
    }

    fun getAccessToken(): String? = prefs.getString("access_token", null)
    fun getRefreshToken(): String? = prefs.getString("refresh_token", null)
    /**
     * -1 means no user id is stored.
     */
    fun getUserId(): Int = prefs.getInt("user_id", -1)

    fun clear() {
        prefs.edit().clear().apply()
    }
}
