package com.example.vidly.core.network

import android.content.Context
import android.util.Log
import com.example.vidly.core.session.SessionManager
import java.net.HttpURLConnection
import java.net.URL

/**
 * The backend's addresses, as settings: the system properties "vidly.backend.url" and
 * "vidly.chat.url", defaulting to the app's own placeholders. Tests and the start point them at
 * the local stand-in.
 */
object NetworkConfig {
    val BASE_URL: String
        get() = System.getProperty("vidly.backend.url") ?: "https://backend.example/"

    val CHAT_WS_URL: String
        get() = System.getProperty("vidly.chat.url") ?: "wss://chat.example"

    /** Runway's API (RunwayRetrofitClient), setting "vidly.runway.url". */
    val RUNWAY_BASE_URL: String
        get() = System.getProperty("vidly.runway.url") ?: "https://api.dev.runwayml.com/"

    /** The task API of video edit (KieApiConfig), setting "vidly.kie.url"; no address by default. */
    val KIE_BASE_URL: String
        get() = System.getProperty("vidly.kie.url") ?: "https://task-api.invalid/"

    /**
     * Preflight diagnostics: logs whether the backend answers at all. The result is only logged.
     */
    fun runConnectionTest() {
        try {
            val connection = URL(BASE_URL).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            Log.d("VIDLY_NETWORK_TEST", "backend $BASE_URL answered ${connection.responseCode}")
            connection.disconnect()
        } catch (e: Exception) {
            Log.e("VIDLY_NETWORK_TEST", "backend $BASE_URL unreachable: ${e.message}")
        }
    }

    /**
     * Preflight diagnostics for image requests: logs whether a session token is there to be sent.
     */
    fun runImageEstimateTest(context: Context) {
        val token = SessionManager(context).getAccessToken()
        Log.d("VIDLY_NETWORK_TEST", "image request to $BASE_URL, token present=${!token.isNullOrBlank()}")
    }
}
