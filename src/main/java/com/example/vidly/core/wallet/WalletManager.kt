package com.example.vidly.core.wallet

import android.content.Context

import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.user.UserManager
import com.example.vidly.core.user.UserRepository

class WalletManager(private val context: Context) {

    private val sessionManager = SessionManager(context)
    private val userManager = UserManager(context)
    private val userRepository = UserRepository()

    /**
     * The session user id wins over the cached user's id. With neither, the cached balance is
     * used, or 0.
     */
    suspend fun getCredits(): Long {
        // موجودی از سرور خوانده می‌شود؛ در صورت نبود کاربر یا خطا، موجودی ذخیره‌شده محلی برگردانده می‌شود.
        val serverUserId = sessionManager.getUserId()
        val cachedUser = userManager.getUser()
        val userId = if (serverUserId > 0) serverUserId else cachedUser?.id ?: -1

        if (userId <= 0) {
            return cachedUser?.walletBalance ?: 0L
        }

        val accessToken = sessionManager.getAccessToken()
        return try {
            val serverUser = userRepository.getUserById(
                userId.toString(),
                accessToken
            )
            if (serverUser != null) {
                // همگام‌سازی کاربر ذخیره‌شده محلی با داده سرور
                userManager.saveServerUser(
                    serverUser.id,
                    serverUser.phone,
                    serverUser.name,
                    serverUser.username,
                    serverUser.avatarUrl,
                    serverUser.walletBalance
                )
                return serverUser.walletBalance
            }
            cachedUser?.walletBalance ?: 0L
        } catch (e: Exception) {
            cachedUser?.walletBalance ?: 0L
        }
    }

    /**
     * Lowers the stored balance by a charge the server has made, so screens show it before the
     * next getCredits; never below 0.
     */
    suspend fun deductCredits(amount: Long) {
        val user = userManager.getUser() ?: return
        userManager.saveServerUser(
            user.id,
            user.phone,
            user.name,
            user.username,
            user.avatarUrl,
            (user.walletBalance - amount).coerceAtLeast(0L)
        )
    }

    suspend fun addCredits(amount: Long) {
        // عملیاتی انجام نمی‌شود
    }

    /**
     * True only when the fetched balance is at least amount; a balance exactly equal counts as
     * enough.
     */
    suspend fun consumeCredits(amount: Long): Boolean {
        val current = getCredits()
        if (current >= amount) {
            return true
        }
        return false
    }
}
