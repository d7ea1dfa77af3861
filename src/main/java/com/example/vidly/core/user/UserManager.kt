/*
 * Keeps the current user's profile in the private vidly_user preferences, tied to the user id held
 * by SessionManager. getUser rebuilds a User from those preferences, preferring the session id and
 * copying a stored id back into the session when the session has none. createUser writes a record
 * only when getUser finds none, and saveServerUser overwrites it with server data only for the
 * session's user.
 */
package com.example.vidly.core.user

import android.content.Context
import android.content.SharedPreferences
import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.wallet.WelcomeBonusManager

class UserManager(private val context: Context) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        "vidly_user",
        Context.MODE_PRIVATE
    )

    private val sessionManager = SessionManager(context)
    private val welcomeBonusManager = WelcomeBonusManager(context)

    fun getUser(): User? {
        var id = sessionManager.getUserId()

        // Fall back to the id kept in preferences and restore it into the session
        if (id <= 0) {
            // The id is stored as a string, so a missing or non-numeric value counts as no user,
            // just like an id of 0 or less.
            val oldIdStr = sharedPreferences.getString("id", null)
            val oldId = oldIdStr?.toIntOrNull()
            if (oldId != null && oldId > 0) {
                id = oldId
                // Existing tokens are kept, or replaced by empty strings, so the next call reads
                // the id straight from the session.
                sessionManager.saveSession(
                    sessionManager.getAccessToken() ?: "",
                    sessionManager.getRefreshToken() ?: "",
                    id
                )
            } else {
                return null
            }
        }

        val phone = sharedPreferences.getString("phone", "") ?: ""
        
        // avatarUrl and aiUsageCount are not read back and keep their defaults. A missing
        // createdAt gives 0, and a missing username becomes "user_" plus the last four digits of
        // the phone, e.g. "user_4567" for a phone ending in 4567.
        return User(
            id = id,
            phone = phone,
            username = sharedPreferences.getString("username", "user_${phone.takeLast(4)}") ?: "",
            name = sharedPreferences.getString("name", "") ?: "",
            walletBalance = sharedPreferences.getLong("walletBalance", 0L),
            welcomeBonusClaimed = sharedPreferences.getBoolean("welcomeBonusClaimed", false),
            createdAt = sharedPreferences.getLong("createdAt", 0L)
        )
    }

    fun createUser(phone: String): User {

        // An existing user is returned unchanged, and the phone argument is then ignored.
        val existingUser = getUser()

        if (existingUser != null) {
            return existingUser
        }

        val currentSessionId = sessionManager.getUserId()

        val user = User(
            id = currentSessionId,
            phone = phone,
            name = "",
            username = "user_${phone.takeLast(4)}",
            createdAt = System.currentTimeMillis()
        )

        sharedPreferences.edit()
            .putString("id", user.id.toString())
            .putString("phone", user.phone)
            .putString("name", user.name)
            .putString("username", user.username)
            .putLong("walletBalance", user.walletBalance)
            .putBoolean("welcomeBonusClaimed", false)
            .putLong("createdAt", user.createdAt)
            .apply()

        return user
    }

    fun saveServerUser(
        id: Int,
        phone: String,
        name: String?,
        username: String?,
        avatarUrl: String?,
        walletBalance: Long
    ) {
        // A fetch that ends after logout, when the session no longer holds this user, stores nothing.
        if (sessionManager.getUserId() != id) return
        // welcomeBonusClaimed and createdAt keep their earlier values, and a null avatarUrl
        // removes that key.
        sharedPreferences.edit()
            .putString("id", id.toString())
            .putString("phone", phone)
            .putString("name", name ?: "")
            .putString("username", username ?: "user_${phone.takeLast(4)}")
            .putString("avatarUrl", avatarUrl)
            .putLong("walletBalance", walletBalance)
            .apply()
    }
}
