/*
 * Keeps an access token string and an auto-download switch in the private vidly_secure_prefs file.
 * Writes use apply, so they reach memory at once and disk later.
 */
package com.example.vidly.core.security

import android.content.Context

class VidlySecurePreferences(context: Context) {

    private val prefs = context.getSharedPreferences("vidly_secure_prefs", Context.MODE_PRIVATE)

    fun saveEncryptedToken(token: String) {
        prefs.edit().putString("secure_access_token", token).apply()
    }

    fun getEncryptedToken(): String? {
        return prefs.getString("secure_access_token", null)
    }

    fun setAutoDownloadEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("auto_download_files", enabled).apply()
    }

    fun isAutoDownloadEnabled(): Boolean {
        // Defaults to true when the value was never set or after clearSecureData has wiped the
        // file.
        return prefs.getBoolean("auto_download_files", true)
    }

    fun clearSecureData() {
        prefs.edit().clear().apply()
    }
}
