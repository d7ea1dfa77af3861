/*
 * Keeps the backend's copy of this device's Firebase push token up to date and turns incoming data
 * messages into local notifications. A token reaches syncToken in two ways: from onNewToken when
 * Firebase issues or rotates it, or from fetchAndSyncFcmToken when that is called. Either way it
 * is posted only while a session access token is stored, so a token that arrives before sign-in is
 * not sent until fetchAndSyncFcmToken runs with a session. Incoming messages are routed by their
 * "type" key to VidlyNotificationManager.
 */
package com.example.vidly.core.notification

import android.content.Context
import android.util.Log
import com.example.vidly.core.network.RetrofitProvider
import com.example.vidly.core.network.model.RegisterFcmTokenRequest
import com.example.vidly.core.session.SessionManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives Firebase push messages and keeps the backend's copy of this device's push token.
 */
class VidlyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // The application context is passed because syncToken's coroutine can outlive this service
        // call.
        syncToken(applicationContext, token)
    }

    /**
     * Data messages (keys in the README): "type" = call_offer (callerId, callerName),
     * call_ended / call_rejected, or chat_message (senderName, text).
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val notifications = VidlyNotificationManager(applicationContext)
        // A missing or unknown type matches no branch, and no notification is shown. A call_offer
        // without callerId also shows nothing, and a missing callerName falls back to a label
        // built from the id.
        when (data["type"]) {
            "call_offer" -> data["callerId"]?.let { id ->
                notifications.showIncomingCallNotification(data["callerName"] ?: "مخاطب $id", id)
            }
            "call_ended", "call_rejected" -> notifications.cancelCallNotification()
            "chat_message" -> notifications.showMessageNotification(
                data["senderName"] ?: "پیام جدید",
                data["text"] ?: message.notification?.body.orEmpty()
            )
        }
    }

    companion object {
        private const val TAG = "VidlyFcm"

        /**
         * Fetches the push token and posts it to users/fcm-token. Without Firebase (no google
         * services on the device) it only logs, so sign-in goes on.
         */
        fun fetchAndSyncFcmToken(context: Context) {
            // Only the application context is kept, since the success listener may fire after the
            // caller's context is gone.
            val appContext = context.applicationContext
            try {
                // FirebaseMessaging.getInstance throws when Firebase is not initialised, so the
                // catch below covers setup failures and the failure listener covers fetch
                // failures.
                FirebaseMessaging.getInstance().token
                    .addOnSuccessListener { token -> syncToken(appContext, token) }
                    .addOnFailureListener { e -> Log.w(TAG, "FCM token fetch failed: ${e.message}") }
            } catch (e: Exception) {
                Log.w(TAG, "Firebase is not available: ${e.message}")
            }
        }

        private fun syncToken(context: Context, fcmToken: String) {
            val accessToken = SessionManager(context).getAccessToken()
            // Without a stored access token, nothing is posted, because the call needs the Bearer
            // header.
            if (accessToken.isNullOrBlank()) return
            // The post runs off the main thread in a scope tied to no lifecycle, so it keeps going
            // after the service or the calling screen is gone.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // The Authorization header is set here, so RetrofitProvider's interceptor
                    // leaves the request as it is.
                    val response = RetrofitProvider.service.registerFcmToken(
                        "Bearer $accessToken",
                        RegisterFcmTokenRequest(fcmToken)
                    )
                    // The body is closed unread so its connection is released. The status code is
                    // only logged, so a non-2xx answer is not retried.
                    response.body()?.close()
                    Log.d(TAG, "FCM token synced: ${response.code()}")
                } catch (e: Exception) {
                    Log.w(TAG, "FCM token sync failed: ${e.message}")
                }
            }
        }
    }
}
