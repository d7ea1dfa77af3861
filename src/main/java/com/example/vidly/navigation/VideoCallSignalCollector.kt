/*
 * Collects incoming signaling messages and turns them into navigation. A video-call offer opens
 * the call screen. A remote rejection or hang-up clears the call notification, tells the shared
 * video call manager and leaves the call screen. Other signal types are ignored. UI and navigation
 * work runs on the main dispatcher. Any route whose text contains "video_call" counts as the call
 * screen.
 */
package com.example.vidly.navigation

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.NavHostController

import com.example.vidly.core.network.IncomingSignal
import com.example.vidly.core.notification.VidlyNotificationManager
import com.example.vidly.webrtc.WebRtcManagerProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class VideoCallSignalCollector(
    private val navController: NavHostController,
    private val context: Context
) : FlowCollector<IncomingSignal> {
    override suspend fun emit(signal: IncomingSignal) {
        val type = signal.type
        val from = signal.from
        val sessionType = signal.sessionType

        // An offer whose sessionType is anything other than "video_call" matches neither branch
        // and is dropped.
        if (type == "offer" && sessionType == "video_call") {
            Log.d("VidlySignaling", "GLOBAL_OFFER_RECEIVED: Navigating to VideoCall")
            withContext(Dispatchers.Main) {
                val currentRoute = navController.currentBackStackEntry?.destination?.route
                // Skipping this while a call route is showing keeps a second offer from stacking
                // another call screen.
                if (currentRoute == null || !currentRoute.contains("video_call")) {
                    // Only while the whole process is not RESUMED is the call also announced by a
                    // notification; the call screen waits behind it and takes the notification away.
                    val isAppInForeground = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                    if (!isAppInForeground) {
                        // إشعار المكالمة الواردة قبل الدخول إلى شاشة المكالمة
                        val notifHelper = VidlyNotificationManager(context)
                        notifHelper.showIncomingCallNotification("مخاطب $from", from)
                    }
                    
                    // launchSingleTop reuses a matching entry on top of the stack instead of
                    // pushing a duplicate.
                    navController.navigate("video_call/$from/false") { launchSingleTop = true }
                }
            }
        } else if (type == "call_rejected" || type == "call_ended") {
            withContext(Dispatchers.Main) {
                Log.d("VidlySignaling", "Call ended/rejected by remote: $type from $from")
                
                // 1. إغلاق إشعار المكالمة
                val notifHelper = VidlyNotificationManager(context)
                notifHelper.cancelCallNotification()
                
                // 2. إبلاغ مدير المكالمة بأن الطرف الآخر أنهى المكالمة
                val mgr = WebRtcManagerProvider.getVideoCallManager(context)
                mgr.onCallEndedByRemote()
                
                // Only a rejection shows a long toast; a plain end closes without one.
                if (type == "call_rejected") {
                    Toast.makeText(context, "تماس توسط مخاطب رد شد", Toast.LENGTH_LONG).show()
                }
                
                // 3. التراجع أو الانتقال لشاشة الصفحة الرئيسية لإغلاق واجهة الفيديو
                val currentRoute = navController.currentBackStackEntry?.destination?.route
                // The screen is left only when a call route is the current destination, so a
                // signal that arrives on any other screen changes no route.
                if (currentRoute != null && currentRoute.contains("video_call")) {
                    val popped = navController.popBackStack()
                    // popBackStack returns false when nothing could be popped. In that case the
                    // dashboard opens, and entries up to and including any existing dashboard
                    // entry are removed first.
                    if (!popped) {
                        navController.navigate("dashboard") {
                            popUpTo("dashboard") { inclusive = true }
                        }
                    }
                }
            }
        }
    }
}
