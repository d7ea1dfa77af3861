/*
 * Robolectric UI tests of the assistant chat and its orchestrator, run against the in-process
 * backend configured by the shared test support. The UI tests prepare a user or session, launch
 * the app, open the assistant and send a question. They then read every text on screen until the
 * expected one appears. tearDown closes the app between tests so that no screen or socket carries
 * over.
 */
package com.example.vidly

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.vidly.core.orchestrator.VidlyAiOrchestrator
import com.example.vidly.core.session.SessionManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AiAssistantTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    /**
     * This helper launches the app itself, so the user or session must already be stored before it
     * is called.
     */
    private fun ask(question: String) {
        launchApp()
        compose.onNodeWithText("دستیار هوشمند").performScrollTo().performClick()
        compose.onNode(hasSetTextAction()).performTextInput(question)
        compose.onNodeWithContentDescription("ارسال").performClick()
    }

    /**
     * hasText("", substring = true) matches every node that has text; the Text lists of those
     * nodes are flattened into plain strings.
     */
    private fun texts() = compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .flatMap { it.config.getOrElse(androidx.compose.ui.semantics.SemanticsProperties.Text) { emptyList() } }
        .map { it.text }

    @Test
    fun replyStreamsIntoTheBubbleInPieces() {
        storeSignedInUser("09125550101")
        ask("سلام دنیا")
        val full = "پاسخ آزمایشی Vidly به «سلام دنیا»: این گفتگو 1 پیام از شما دارد."
        val seen = mutableSetOf<String>()
        // Every partial reply seen during the wait is collected, because a single snapshot would
        // show only the bubble's latest state.
        compose.waitUntil(15_000) {
            seen += texts().filter { it.startsWith("پاسخ آزمایشی") }
            full in seen
        }
        // the bubble grew: it showed shorter beginnings of the reply before the whole of it
        assertTrue(seen.any { it.length < full.length && full.startsWith(it) })
    }

    @Test
    fun aRefusedStreamShowsItsErrorAsText() {
        val user = storeSignedInUser("09125550102")
        // The saved access token is overwritten with one the backend refuses, for the same user,
        // so the streamed reply fails with status 401.
        SessionManager(ApplicationProvider.getApplicationContext()).saveSession("at-expired", "rt", user.id)
        ask("سلام")
        compose.waitUntil(15_000) { "خطا در دریافت پاسخ: 401" in texts() }
    }

    @Test
    fun orchestratorKeepsTheReplyForQuestionsAndMakesMediaForRequests() = runBlocking {
        storeSignedInUser("09125550103")
        val orchestrator = VidlyAiOrchestrator(ApplicationProvider.getApplicationContext())
        // A question comes back as the model's reply unchanged, while a request to make something
        // returns a prefix followed by the path of a new file longer than 44 bytes.
        assertEquals("پاسخ مدل", orchestrator.handleIntent("امکانات ویدلی چیست؟", "پاسخ مدل"))

        val made = orchestrator.handleIntent("یک آهنگ شاد بساز", "پاسخ مدل")
        assertTrue(made, made.startsWith("فایل ساخته شد: "))
        assertTrue(File(made.removePrefix("فایل ساخته شد: ")).length() > 44)
    }
}
