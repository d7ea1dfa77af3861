/*
 * Robolectric tests that drive the app's workflow builder through Compose, run the generation
 * worker in the background, and feed push messages to the messaging service, then check the
 * toasts, notifications and wallet balance that result. Each test registers a signed-in user with
 * storeSignedInUser before anything runs. UI checks go through waitFor, which keeps idling the
 * main looper so that toasts and notifications posted there can appear. closeApp runs after every
 * test.
 */
package com.example.vidly

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.example.vidly.core.job.VidlyGenerationWorker
import com.example.vidly.core.notification.VidlyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WorkflowJobTest {
    /**
     * The empty rule starts no activity, so each UI test opens the app itself through launchApp;
     * the rule is still needed because waitFor polls through it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Looks up the shadow notification manager on every access, so it always reads the current
     * application context.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))
    /**
     * A notification posted without a title shows up here as null.
     */
    private fun titles() = notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }
    /**
     * Robolectric leaves main-looper work queued until idle() runs, so each poll first drains that
     * queue and then checks the condition, for up to 20 seconds.
     */
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** Opens the workflow builder from the dashboard and leaves the voice-over and subtitle steps. */
    private fun runVoiceOverAndSubtitle() {
        launchApp()
        compose.onNodeWithText("طراح زنجیره هوشمند").performScrollTo().performClick()
        // Deleting the first step twice leaves the voice-over and subtitle steps as the first two
        // steps in the list.
        repeat(2) { compose.onAllNodesWithContentDescription("حذف مرحله").onFirst().performClick() }
        compose.onNode(hasText("اجرای کامل زنجیره متوالی", substring = true)).performClick()
        // Waits for any toast at all, because both the success run and the failure run end by
        // showing one.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun workflowRunsItsStepsInListOrder() {
        val user = storeSignedInUser("09125550201")
        runVoiceOverAndSubtitle()
        // the voice-over ran first and shows its file, then the subtitle step (an image generation);
        // both were charged (7 + 10 coins)
        compose.onNode(hasText("خروجی: vidly_audio_", substring = true)).assertExists()
        assertEquals("زنجیره کامل اجرا شد (2 مرحله)", ShadowToast.getTextOfLatestToast())
        // The two charges total 17 coins, so this passes only if the stored user started with 100
        // coins.
        assertEquals(83L, user.walletBalance)
    }

    @Test
    fun workflowStopsAtTheFirstFailedStep() {
        storeSignedInUser("09125550202").walletBalance = 0
        runVoiceOverAndSubtitle()
        assertEquals("مرحله 1 ناموفق بود: VIDLY_AUDIO_BACKEND_ERROR_402", ShadowToast.getTextOfLatestToast())
        // No node showing an output exists, which shows the run stopped before any step produced a
        // file.
        compose.onNode(hasText("خروجی:", substring = true)).assertDoesNotExist()
    }

    private fun runWorker(prompt: String) {
        // The test WorkManager has to be initialised before getInstance; the synchronous executor
        // runs the worker on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val request = OneTimeWorkRequestBuilder<VidlyGenerationWorker>()
            .setInputData(workDataOf("prompt" to prompt, "mediaType" to "AUDIO")).build()
        // Blocks until the enqueue operation has finished. The notification may still be pending
        // on the main looper, so the tests go on to wait with waitFor.
        WorkManager.getInstance(context).enqueue(request).result.get()
    }

    @Test
    fun backgroundJobNotifiesWhenItsAudioIsReady() {
        storeSignedInUser("09125550203")
        runWorker("موسیقی آرام برای مدیتیشن")
        waitFor { "تولید AUDIO آماده شد" in titles() }
    }

    @Test
    fun backgroundJobNotifiesItsFailure() {
        storeSignedInUser("09125550204").walletBalance = 0
        runWorker("موسیقی حماسی")
        waitFor { titles().any { it == "تولید ناموفق بود: موسیقی حماسی" } }
        // single() also checks that the failure produced exactly one notification.
        assertEquals("VIDLY_AUDIO_BACKEND_ERROR_402", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun pushRoutesCallOffersAndChatMessagesToNotifications() {
        val service = Robolectric.setupService(VidlyFirebaseMessagingService::class.java)
        fun push(vararg data: Pair<String, String>) =
            service.onMessageReceived(RemoteMessage.Builder("vidly@fcm.googleapis.com").setData(mapOf(*data)).build())

        push("type" to "call_offer", "callerId" to "42", "callerName" to "Sara")
        val call = notifications.allNotifications.single()
        assertEquals("Sara", call.extras.getString(Notification.EXTRA_TEXT))
        // The call's content intent carries the caller id as the incoming_call_user_id extra.
        assertEquals("42", shadowOf(call.contentIntent).savedIntent.getStringExtra("incoming_call_user_id"))

        push("type" to "call_ended")
        // A call_ended push removes the call notification and posts nothing in its place.
        assertTrue(notifications.allNotifications.isEmpty())

        push("type" to "chat_message", "senderName" to "Reza", "text" to "سلام")
        assertEquals("Reza", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
    }
}
