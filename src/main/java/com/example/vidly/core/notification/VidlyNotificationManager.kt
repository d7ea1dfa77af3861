/*
 * Builds and posts the app's notifications on three channels: calls and messages at high
 * importance, generation results at default importance. Each instance registers the channels in
 * its init, and creating a channel whose id already exists does not fail. Every post goes through
 * notify, which adds the small icon and auto-cancel and catches a refused post. The id picks what
 * gets replaced. A call uses the fixed CALL_ID, so a new call replaces the old one and
 * cancelCallNotification can remove it. Messages use the sender name's hash, and generation
 * results use the current time.
 */
package com.example.vidly.core.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.example.vidly.MainActivity
import com.example.vidly.R

/**
 * The app's notifications (incoming calls, chat messages, finished or failed generations), each
 * kind on its own channel.
 */
class VidlyNotificationManager(private val context: Context) {

    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        // Channels exist only from API 26. On older versions the channel id given to the builder
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CALL_CHANNEL, "تماس‌های ورودی", NotificationManager.IMPORTANCE_HIGH))
            manager.createNotificationChannel(NotificationChannel(MESSAGE_CHANNEL, "پیام‌ها", NotificationManager.IMPORTANCE_HIGH))
            manager.createNotificationChannel(NotificationChannel(GENERATION_CHANNEL, "تولید محتوا", NotificationManager.IMPORTANCE_DEFAULT))
        }
    }

    /** Opens MainActivity with the caller's id in "incoming_call_user_id", which AppNavigation reads. */
    fun showIncomingCallNotification(callerName: String, callerId: String) {
        // NEW_TASK is needed because the context may belong to a service. CLEAR_TOP brings an
        // existing MainActivity forward instead of stacking another one.
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("incoming_call_user_id", callerId)
        // Request code CALL_ID with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites
        // its extras, so the latest caller's id is the one delivered.
        val pendingIntent = PendingIntent.getActivity(
            context, CALL_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The full-screen intent can bring up MainActivity directly. notify also adds auto-cancel,
        // so tapping clears this ongoing notification.
        notify(CALL_ID, NotificationCompat.Builder(context, CALL_CHANNEL)
            .setContentTitle("تماس تصویری ورودی")
            .setContentText(callerName)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true))
    }

    fun cancelCallNotification() = manager.cancel(CALL_ID)

    /**
     * The id comes from senderName.hashCode(), so a new message from the same name replaces the
     * previous one instead of stacking beside it.
     */
    fun showMessageNotification(senderName: String, text: String) =
        notify(senderName.hashCode(), NotificationCompat.Builder(context, MESSAGE_CHANNEL)
            .setContentTitle(senderName)
            .setContentText(text)
            .setContentIntent(openApp()))

    /**
     * The id is the current time in milliseconds cut to Int, so results posted in different
     * milliseconds each get their own notification.
     */
    fun showGenerationCompletedNotification(title: String, mediaType: String) =
        notify(System.currentTimeMillis().toInt(), NotificationCompat.Builder(context, GENERATION_CHANNEL)
            .setContentTitle("تولید $mediaType آماده شد")
            .setContentText(title)
            .setContentIntent(openApp()))

    /**
     * There is no content intent here, so a tap only dismisses the notification through
     * auto-cancel.
     */
    fun showGenerationFailedNotification(title: String, error: String) =
        notify(System.currentTimeMillis().toInt(), NotificationCompat.Builder(context, GENERATION_CHANNEL)
            .setContentTitle("تولید ناموفق بود: $title")
            .setContentText(error))

    /**
     * Request code 0 with no extras means every message and result tap shares one pending intent
     * that just opens MainActivity.
     */
    private fun openApp(): PendingIntent = PendingIntent.getActivity(
        context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
    )

    private fun notify(id: Int, builder: NotificationCompat.Builder) {
        // Without the POST_NOTIFICATIONS grant (Android 13+) the system drops it; nothing to do then.
        try {
            // The small icon is set here for every kind, because the system refuses a notification
            // without one.
            manager.notify(id, builder.setSmallIcon(R.drawable.ic_logo).setAutoCancel(true).build())
        } catch (e: SecurityException) {
            android.util.Log.w("VidlyNotification", "notification not allowed: ${e.message}")
        }
    }

    companion object {
        /**
         * The system stores channel settings under these ids, so a renamed id creates a new
         * channel and drops the user's settings.
         */
        private const val CALL_CHANNEL = "vidly_calls"
        private const val MESSAGE_CHANNEL = "vidly_messages"
        private const val GENERATION_CHANNEL = "vidly_generation"
        private const val CALL_ID = 1001
    }
}
