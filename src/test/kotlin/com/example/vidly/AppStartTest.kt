/*
 * Robolectric checks of where the app opens. With no stored session it starts on the login screen.
 * With a stored session it restores the dashboard and shows the wallet balance held by the
 * backend.
 */
package com.example.vidly

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    @Test
    fun withoutSessionStartsOnLogin() {
        launchApp()
        compose.onNodeWithText("ورود به ویدلی").assertIsDisplayed()
        compose.onNodeWithText("ارسال کد تایید").assertIsDisplayed()
    }

    @Test
    fun storedSessionRestoresDashboardWithServerBalance() {
        val user = storeSignedInUser("09120000001")
        // The balance is changed on the backend only after storeSignedInUser has saved the old
        // value locally. So 42 showing up, after waiting for it, shows that the dashboard fetches
        // the balance from the server.
        user.walletBalance = 42
        launchApp()
        compose.onNodeWithText("خوش آمدی به vidly").assertIsDisplayed()
        compose.waitUntil(5000) { compose.onAllNodesWithText("42 سکه").fetchSemanticsNodes().isNotEmpty() }
    }
}
