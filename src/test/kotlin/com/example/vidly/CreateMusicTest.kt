/*
 * Runs the music and voice studio from the dashboard. The first test follows a generation through
 * charging, the history entry, the player, the backend's received request and the projects screen.
 * The second lowers the server balance after the screen has loaded and expects a 402 refusal that
 * leaves the wallet and history untouched. Every wait idles the main looper first so that toasts
 * and posted work run.
 */
package com.example.vidly

import android.os.Looper
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.vidly.core.history.HistoryManager
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vidly.stubs.AudioRoutes

@RunWith(RobolectricTestRunner::class)
class CreateMusicTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    /**
     * Each poll idles the main looper before checking, for up to 15 seconds.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Launches the app, opens the studio, and waits for the "100 سکه" label to show before typing
     * the prompt. It returns the ActivityScenario.
     */
    private fun openStudioAndGenerate(prompt: String) = launchApp().also {
        compose.onNodeWithText("ساخت موسیقی و صدا").performClick()
        waitFor { compose.onAllNodes(hasText("100 سکه")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput(prompt)
    }

    /**
     * Matched by substring, since the button's label holds more than this text.
     */
    private fun clickGenerate() =
        compose.onNode(hasText("تولید خروجی صوتی", substring = true)).performScrollTo().performClick()

    @Test
    fun generatedAudioIsChargedSavedAndShownInThePlayer() {
        val user = storeSignedInUser("09125550001")
        val scenario = openStudioAndGenerate("آهنگ شاد تولد")
        // The lazy list composes its items only when they come into view, so it is scrolled to the
        // dubbing option before that option is clicked.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("دوبلاژ AI", substring = true))
        compose.onNodeWithText("دوبلاژ AI", substring = true).performScrollTo().performClick()
        compose.onNodeWithText("انگلیسی (EN)").performScrollTo().performClick()
        clickGenerate()
        waitFor { ShadowToast.getTextOfLatestToast() == "عملیات موفقیت آمیز بود" }

        val item = HistoryManager(ApplicationProvider.getApplicationContext()).getAll().first()
        assertEquals("آهنگ شاد تولد", item.title)
        // the player shows the generated file, which the server serves as a WAV of tones
        compose.onNode(hasText(item.filePath!!.substringAfterLast('/'))).assertExists()
        val bytes = OkHttpClient().newCall(Request.Builder().url(item.filePath!!).build()).execute().body!!.bytes()
        // The first four bytes "RIFF" are the RIFF header that WAV files start with.
        assertEquals("RIFF", String(bytes, 0, 4))
        assertEquals(93L, user.walletBalance)
        val request = AudioRoutes.received.last()
        // AudioRoutes.received keeps the bodies the backend got, and the last one must ask for
        // English dubbing.
        assertEquals("en" to "dubbing", request.get("language").asString to request.get("mode").asString)

        // the entry is one of "my music" in the projects
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithContentDescription("منو").performClick()
        compose.onAllNodesWithText("پروژه‌های من").onLast().performClick()
        compose.onNodeWithText("موسیقی‌های من").performClick()
        waitFor { compose.onAllNodes(hasText("آهنگ شاد تولد")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun serverRefusesWith402WhenTheBalanceRanShortMeanwhile() {
        val user = storeSignedInUser("09125550002")
        openStudioAndGenerate("گویندگی خبر")
        // Lowered after the studio loaded, so only the backend sees the shortfall when generating.
        user.walletBalance = 3
        clickGenerate()
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("402") == true }
        // The refused request charges nothing and saves no history item.
        assertEquals(3L, user.walletBalance)
        assertTrue(HistoryManager(ApplicationProvider.getApplicationContext()).getAll().isEmpty())
    }
}
