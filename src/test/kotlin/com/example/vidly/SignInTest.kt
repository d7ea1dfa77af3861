package com.example.vidly

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    /**
     * Polls for up to 10 s; fetchSemanticsNodes on an empty match returns an empty list instead of
     * throwing, so the check can repeat until the text appears.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun sendCode(phone: String) {
        launchApp()
        compose.onNodeWithTag("phone").performTextInput(phone)
        compose.onNodeWithText("ارسال کد تایید").performClick()
        waitForText("تایید شماره موبایل")
    }

    private fun enterCode(code: String) {
        compose.onNode(hasText("کد تایید") and hasSetTextAction()).performTextInput(code)
        compose.onNodeWithText("تایید کد").performClick()
    }

    @Test
    fun newUserSignsInCompletesProfileAndReachesDashboard() {
        sendCode("09121110001")
        enterCode(backend.state.codeFor("09121110001")!!)
        waitForText("تکمیل پروفایل")
        compose.onNodeWithTag("name").performTextInput("Ali")
        compose.onNodeWithTag("username").performTextInput("ali_v")
        compose.onNodeWithText("ذخیره و ادامه").performClick()
        waitForText("خوش آمدی به vidly")

        // single throws if no user, or more than one user, has this phone, so it also checks that
        // sign-in created exactly one user.
        val user = backend.state.users.values.single { it.phone == "09121110001" }
        assertEquals("ali_v", user.username)
        assertEquals(backend.state.welcomeBonus, user.walletBalance)
        // the chat socket was opened with the new session and registered this user
        compose.waitUntil(10_000) { synchronized(backend.state) { backend.state.sockets.containsKey(user.id.toString()) } }
    }

    @Test
    fun returningUserWithProfileGoesStraightToDashboard() {
        // The user is created and given a name and username before the app signs in, so the
        // profile counts as complete and the profile step is skipped.
        backend.state.signIn("09121110002").first.apply { name = "Reza"; username = "reza" }
        sendCode("09121110002")
        enterCode(backend.state.codeFor("09121110002")!!)
        waitForText("خوش آمدی به vidly")
    }

    @Test
    fun wrongCodeShowsErrorAndStaysOnOtp() {
        sendCode("09121110003")
        // Picks a code that cannot match: if the real code is 000000 it sends 111111, otherwise
        // 000000.
        val wrong = if (backend.state.codeFor("09121110003") == "000000") "111111" else "000000"
        enterCode(wrong)
        // Idling the main looper inside the wait lets the posted toast be shown; the latest toast
        // text stays null until one appears.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("کد تایید اشتباه است یا منقضی شده", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("تایید شماره موبایل").assertExists()
    }
}
