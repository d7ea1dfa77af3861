/*
 * Creates a session store, gives the network layer a token source, syncs the push token only when
 * an access token exists, then renders VidlyApp edge to edge.
 */
package com.example.vidly

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.vidly.core.network.RetrofitProvider
import com.example.vidly.core.notification.VidlyFirebaseMessagingService
import com.example.vidly.core.session.SessionManager

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sessionManager = SessionManager(this)

        // The lambda reads the token again each time it is invoked, rather than capturing the
        // value it has now.
        RetrofitProvider.setAuthTokenProvider {
            sessionManager.getAccessToken()
        }

        // هماهنگ سازی توکن FCM اگر کاربر لاگین است
        if (!sessionManager.getAccessToken().isNullOrBlank()) {
            VidlyFirebaseMessagingService.fetchAndSyncFcmToken(this)
        }

        enableEdgeToEdge()
        setContent {
            VidlyApp()
        }
    }
}
