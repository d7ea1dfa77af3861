/*
 * Loads and updates users through the Retrofit service on Dispatchers.IO and converts each network
 * user model into the app's User type. Each method makes one request, checks the HTTP status, then
 * copies the fields across one by one. The methods handle failure differently: listing and
 * updating throw, while a single lookup returns null.
 */
package com.example.vidly.core.user

import android.util.Log
import com.example.vidly.core.network.RetrofitProvider
import com.example.vidly.core.network.model.User as NetworkUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserRepository {

    /**
     * A failed status throws and includes the code. A successful response with no body gives an
     * empty list rather than an error.
     */
    suspend fun getUsers(): List<User> = withContext(Dispatchers.IO) {
        val resp = RetrofitProvider.service.getUsers()

        if (!resp.isSuccessful) {
            throw Exception("Failed to get users: ${resp.code()}")
        }

        val body = resp.body() ?: emptyList<NetworkUser>()

        body.map { u ->
            User(
                id = u.id,
                phone = u.phone,
                name = u.name,
                username = u.username,
                avatarUrl = u.avatarUrl.networkUrlOrNull(),
                walletBalance = u.walletBalance,
                aiUsageCount = u.aiUsageCount,
                welcomeBonusClaimed = u.welcomeBonusClaimed
            )
        }
    }

    suspend fun getUserById(userId: String, token: String? = null): User? = withContext(Dispatchers.IO) {
        // Null or blank tokens are passed through unchanged; others get a "Bearer " prefix if missing
        val authHeader = if (token.isNullOrBlank()) token else {
            // For example, "abc" becomes "Bearer abc", and "Bearer abc" is kept as it is.
            if (token.startsWith("Bearer ")) token else "Bearer $token"
        }

        val resp = RetrofitProvider.service.getUserById(authHeader, userId)

        if (!resp.isSuccessful) {
            Log.w("VIDLY_WALLET_TRACE", "getUserById HTTP error: ${resp.code()}")
            // An HTTP error returns null instead of throwing, so callers cannot tell it apart from
            // an empty body.
            return@withContext null
        }

        val u = resp.body() ?: return@withContext null

        Log.d("VIDLY_WALLET_TRACE", "SERVER WALLET BALANCE = ${u.walletBalance}")

        User(
            id = u.id,
            phone = u.phone,
            name = u.name,
            username = u.username,
            avatarUrl = u.avatarUrl,
            walletBalance = u.walletBalance,
            aiUsageCount = u.aiUsageCount,
            welcomeBonusClaimed = u.welcomeBonusClaimed
        )
    }

    suspend fun updateUser(
        userId: String,
        name: String,
        username: String,
        avatarUrl: String?
    ): User {
        return withContext(Dispatchers.IO) {
            // The path uses userId as given, but the body needs an Int id. A non-numeric id such
            // as "u7" therefore becomes 0, while the request still targets "u7".
            val updateData = NetworkUser(
                id = userId.toIntOrNull() ?: 0,
                name = name,
                username = username,
                avatarUrl = avatarUrl
            )

            val response = RetrofitProvider.service.updateUser(userId, updateData)

            if (response.isSuccessful) {
                // A successful status with a null body is treated as a failure and throws, just
                // like a failed status.
                val body = response.body() ?: throw Exception("User is null")
                User(
                    id = body.id,
                    phone = body.phone,
                    name = body.name,
                    username = body.username,
                    avatarUrl = body.avatarUrl,
                    walletBalance = body.walletBalance,
                    aiUsageCount = body.aiUsageCount,
                    welcomeBonusClaimed = body.welcomeBonusClaimed
                )
            } else {
                throw Exception("Failed to update user: ${response.code()}")
            }
        }
    }

    private fun String?.networkUrlOrNull(): String? {
        return this
    }
}
