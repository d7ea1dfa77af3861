/*
 * Exercises the home area reached from MainActivity: drawer, projects, history, media viewer,
 * profile, logout, settings, coin store, the help diagnostic and the voice archive. Tests seed
 * state first, through storeSignedInUser, HistoryManager or VoiceProfileArchiveManager, and then
 * launch the app and drive it with Compose. Results are checked both on screen and in the seeded
 * stores or backend.state. Toast waits idle the main looper, and backend reads are synchronized on
 * backend.state.
 */
package com.example.vidly

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.security.VidlySecurePreferences
import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.user.UserManager
import com.example.vidly.core.storage.VoiceProfile
import com.example.vidly.core.storage.VoiceProfileArchiveManager
import com.example.vidly.ui.components.VoiceArchiveSection
import com.example.vidly.ui.theme.ThemeManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The home area from MainActivity: drawer, projects, history, media viewer, profile, settings, coins. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Idles the main looper on each poll so that a toast posted to it becomes visible.
     */
    private fun waitForToast(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == text
    }

    /** Opens the drawer from the screen's menu and picks an item (the drawer's copy is the last). */
    private fun fromDrawer(item: String) {
        compose.onNodeWithContentDescription("منو").performClick()
        compose.onAllNodesWithText(item).onLast().performClick()
    }

    /**
     * Writes a 64-byte file (bytes 0 to 63) named after the title and registers it in
     * HistoryManager. The id is passed as both the first and the last constructor argument.
     */
    private fun saved(id: Long, title: String, type: String): HistoryItem {
        val file = File(context.filesDir, "$title.bin").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        return HistoryItem(id, title, file.absolutePath, null, type, "style", "5s", id).also { HistoryManager(context).add(it) }
    }

    @Test
    fun projectsCountByTypeShareAndDelete() {
        storeSignedInUser("09122220001")
        val image = saved(1, "sunset", "IMAGE")
        saved(2, "clip", "VIDEO")
        saved(3, "song", "AUDIO")
        val scenario = launchApp()
        fromDrawer("پروژه‌های من")
        waitForText("پروژه‌های ساخته شده")
        // Each of the three types holds one item, so three cards read "1 پروژه".
        assertEquals(3, compose.onAllNodesWithText("1 پروژه").fetchSemanticsNodes().size)

        compose.onNodeWithText("تصاویر من").performClick()
        waitForText("sunset")
        compose.onNodeWithContentDescription("Download").performClick()
        // The Download button opens a chooser intent.
        scenario.onActivity { assertEquals(Intent.ACTION_CHOOSER, shadowOf(it).nextStartedActivity.action) }

        compose.onNodeWithContentDescription("Delete").performClick()
        waitForText("هنوز پروژه‌ای در این بخش ساخته نشده است")
        // Deleting removes the file on disk as well as the history entry. The remaining titles are
        // sorted because their order is not being tested.
        assertFalse(File(image.filePath!!).exists())
        assertEquals(listOf("clip", "song"), HistoryManager(context).getAll().map { it.title }.sorted())
    }

    @Test
    fun historyFiltersByTypeAndOpensTheMediaViewer() {
        storeSignedInUser("09122220002")
        saved(11, "tune", "MUSIC")
        saved(12, "portrait", "IMAGE")
        launchApp()
        fromDrawer("تاریخچه")
        waitForText("tune")
        compose.onNodeWithText("تصویر").performClick()
        // After the type filter is clicked, the MUSIC item must leave the list.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("tune").fetchSemanticsNodes().isEmpty() }

        compose.onNodeWithText("portrait").performClick()
        // The viewer shows the file name taken from the item's path.
        waitForText("portrait.bin")
        compose.onNodeWithContentDescription("ذخیره در گالری").performClick()
        waitForToast("در گالری ذخیره شد")
    }

    @Test
    fun profileShowsTheServerUserSavesEditsAndLogsOut() {
        val user = storeSignedInUser("09122220003")
        user.walletBalance = 77
        launchApp()
        // the start's own wallet refresh has stored the server's user; the new name only the profile fetches
        compose.waitUntil(10_000) { UserManager(context).getUser()?.walletBalance == 77L }
        user.name = "Sara K"
        fromDrawer("پروفایل")
        // the server's copy, fetched by the profile into its fields
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("name") and hasText("Sara K")).fetchSemanticsNodes().isNotEmpty() }
        waitForText("77 سکه")

        compose.onNodeWithTag("name").performTextReplacement("Mina")
        compose.onNodeWithText("ذخیره تغییرات").performClick()
        waitForToast("پروفایل ذخیره شد")
        // Saving writes the edited name through to the server's user.
        assertEquals("Mina", user.name)

        compose.onNodeWithText("خروج از حساب").performClick()
        waitForText("ورود به ویدلی")
        assertNull(SessionManager(context).getAccessToken())
    }

    @Test
    fun drawerLogoutClearsTheSessionAndOpensLogin() {
        val userId = storeSignedInUser("09122220004").id.toString()
        launchApp()
        // the start's socket has registered, so logout closes a socket the relay holds
        compose.waitUntil(10_000) { synchronized(backend.state) { userId in backend.state.sockets } }
        fromDrawer("خروج")
        waitForText("ورود به ویدلی")
        assertNull(SessionManager(context).getAccessToken())
        compose.waitUntil(10_000) { synchronized(backend.state) { userId !in backend.state.sockets } }
        // the session is gone on the next start as well, and so is the stored user: no socket connects for them
        launchApp()
        waitForText("ارسال کد تایید")
        // This wait is expected to time out. A success would mean a socket registered for the
        // logged-out user.
        assertFalse(runCatching { compose.waitUntil(3_000) { synchronized(backend.state) { userId in backend.state.sockets } } }.isSuccess)
    }

    @Test
    fun settingsSwitchDarkModeAndAutoDownload() {
        storeSignedInUser("09122220005")
        launchApp()
        fromDrawer("تنظیمات")
        waitForText("ذخیره تنظیمات")
        try {
            // The first two toggleables are clicked once each, and the asserts below expect both
            // settings to end up false.
            compose.onAllNodes(isToggleable())[0].performClick()
            compose.onAllNodes(isToggleable())[1].performClick()
            compose.waitForIdle()
            assertFalse(ThemeManager.isDarkMode)
            assertFalse(VidlySecurePreferences(context).isAutoDownloadEnabled())
        } finally {
            // ThemeManager.isDarkMode is global, so it is set back to true even if an assert
            // fails.
            ThemeManager.isDarkMode = true
        }
    }

    @Test
    fun buyingCoinsOpensThePaymentPageAndStaysUnpaid() {
        val user = storeSignedInUser("09122220006").apply { walletBalance = 40 }
        val scenario = launchApp()
        waitForText("40 سکه")
        // Clicking the balance label opens the coin store.
        compose.onNodeWithText("40 سکه").performClick()
        waitForText("بسته استاندارد (پرفروش)")
        compose.onNodeWithText("330 سکه (30 سکه هدیه)").assertExists()

        compose.onNodeWithText("خرید — 825,000 تومان").performClick()
        // The purchase creates a payment record on the backend for this user.
        compose.waitUntil(10_000) { synchronized(backend.state) { backend.state.payments.any { it.userId == user.id } } }
        val payment = synchronized(backend.state) { backend.state.payments.single { it.userId == user.id } }
        assertEquals("coin_pack_popular", payment.packageId)
        // Each poll takes at most one started activity, and the asserts run only once one exists.
        // The payment page is opened after the server call, so it can appear a few polls later.
        compose.waitUntil(10_000) {
            var opened: Intent? = null
            scenario.onActivity { opened = shadowOf(it).nextStartedActivity }
            opened?.let {
                assertEquals(Intent.ACTION_VIEW, it.action)
                assertEquals(backend.baseUrl + "pay/" + payment.id, it.dataString)
            } != null
        }
        // Opening the payment page alone pays nothing: the wallet stays at 40.
        assertEquals(40L, user.walletBalance)
        compose.onNodeWithText("40 سکه").assertExists()
    }

    @Test
    fun diagnosticOpensFromHelp() {
        storeSignedInUser("09122220007")
        launchApp()
        fromDrawer("راهنما")
        waitForText("Compose TextField:")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("abc")
        waitForText("Current Value: abc")
    }

    /**
     * The archive is part of create_music ([music-ai]); here it stands alone in MainActivity. No
     * screen-size qualifier: with one, a dialog holding a text field never idles under Robolectric
     * (robolectric/robolectric#8460).
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    fun voiceArchiveSelectsRenamesAndDeletes() {
        val manager = VoiceProfileArchiveManager(context)
        listOf("Ava", "Ben").forEach {
            manager.addVoiceProfile(it, File(context.cacheDir, "$it.wav").apply { writeBytes(ByteArray(32)) })
            // The pause keeps the two additions apart in time. The list later returns the profile
            // added last first.
            Thread.sleep(5)
        }
        var selected: VoiceProfile? = null
        // setContent replaces the activity's UI with the archive section alone, and the callback
        // records the chosen profile.
        launchApp().onActivity { it.setContent { VoiceArchiveSection { p -> selected = p } } }

        compose.onNodeWithText("Ava").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(5_000) { selected?.title == "Ava" }
        // Selecting also persists the choice in the manager.
        assertEquals("Ava", manager.getSelectedVoiceProfile()?.title)

        // An empty substring matches any node that has text, so the negation keeps only clickable
        // nodes without text. The first of these opens the rename dialog for the first row, the
        // profile added last.
        compose.onAllNodes(hasClickAction() and !hasText("", substring = true))[0].performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Bella")
        compose.onNodeWithText("ذخیره").performClick()
        waitForText("Bella")
        // The renamed profile keeps its first place.
        assertEquals(listOf("Bella", "Ava"), manager.getVoiceProfiles().map { it.title })

        compose.onAllNodesWithText("حذف")[0].performClick()
        waitForText("1 از ۱۰")
        // The first delete removes the first row, leaving only the earlier profile.
        assertEquals(listOf("Ava"), manager.getVoiceProfiles().map { it.title })
    }
}
