/*
 * Runs image tools end to end through the app's UI. The cases cover create-image from the
 * dashboard, the studio canvas with drafts, image edit, masked area editing and quality
 * enhancement, plus the sign-in path into the studio. Success cases read the one request recorded
 * in ImageRoutes.received, its fields, the wallet after the charge and the newest HistoryManager
 * item. Refusal cases check that no request went out, that the wallet is unchanged, and where the
 * app ends up. closeApp runs after every test.
 */
package com.example.vidly

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.vidly.core.history.HistoryManager
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import vidly.stubs.ImageRoutes
import vidly.stubs.StandInUser

/** Each image tool from the dashboard: input, generate, the result card, the charge, history. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageToolsTest {
    /**
     * No activity is started by this rule. launchApp opens the app, and the rule only finds and
     * drives what is showing.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Polls up to 15 seconds for a node with the text and throws on timeout.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Holds the list's lock while searching. single fails unless exactly one recorded prompt
     * contains the text.
     */
    private fun received(prompt: String) = synchronized(ImageRoutes.received) {
        ImageRoutes.received.single { it.get("prompt").asString.contains(prompt) }
    }

    /** The saved result: the newest history item, its file on disk. */
    private fun assertInHistory(title: String) {
        // The first item of getAll is taken as the run just made. Its title only has to contain
        // the given text, and its file must exist with some content.
        val item = HistoryManager(context).getAll().first()
        assertTrue(item.title.contains(title))
        assertTrue(File(item.filePath!!).length() > 0)
    }

    /** Signed in, on the dashboard, then into Image Studio and (optionally) one of its tools. */
    private fun openStudio(phone: String, balance: Long = 100, tool: String? = null): Pair<StandInUser, ActivityScenario<MainActivity>> {
        // The balance is written onto the stored user before launch, so the studio starts with it.
        val user = storeSignedInUser(phone).apply { walletBalance = balance }
        val scenario = launchApp()
        compose.onNodeWithText("استودیو تصویر").performClick()
        waitForText("ابزارها")
        // With no tool given, the test stays on the studio's main screen.
        if (tool != null) {
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(tool))
            compose.onNodeWithText(tool).performClick()
        }
        return user to scenario
    }

    /** Answers the image picker the screen opened with a small PNG file. */
    private fun pickImage(scenario: ActivityScenario<MainActivity>) {
        // Unlike pick in ImageStudioToolsTest, this taps nothing. The caller must open the picker
        // first, or nextStartedActivityForResult returns null and the test fails.
        val file = File(context.cacheDir, "photo.png")
        ImageIO.write(BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().run { color = java.awt.Color.ORANGE; fillRect(0, 0, 80, 60); dispose() }
        }, "png", file)
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitForIdle()
    }

    @Test
    fun createImageFromDashboard() {
        val user = storeSignedInUser("09125550001")
        launchApp()
        compose.onNodeWithText("ساخت تصویر").performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("فانوس دریایی در طوفان")
        compose.onNodeWithText("تولید (10 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("✨ تصویر تولیدشده با موفقیت")

        val request = received("فانوس دریایی در طوفان")
        // With nothing else chosen, the defaults sent are quality 1K and model vidly-1.
        assertEquals("1K", request.get("quality").asString)
        assertEquals("vidly-1", request.get("model").asString)
        // The expected 90 means a 10-coin charge from 100.
        assertEquals(90, user.walletBalance)
        assertInHistory("فانوس دریایی در طوفان")
    }

    @Test
    fun createImageWithTooFewCoinsIsRefusedBeforeTheServer() {
        val user = storeSignedInUser("09125550002").apply { walletBalance = 5 }
        launchApp()
        compose.onNodeWithText("ساخت تصویر").performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("کوه دماوند")
        compose.onNodeWithText("تولید (10 اعتبار Vidly)").performScrollTo().performClick()
        // Waits for any toast, idling the main looper on each poll, and then checks that it is the
        // coin refusal.
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("اعتبار کافی نیست. لطفاً افزایش اعتبار را انتخاب کنید.", ShadowToast.getTextOfLatestToast())
        // No request with this prompt reached the server, so the refusal happened inside the app.
        assertTrue(synchronized(ImageRoutes.received) { ImageRoutes.received.none { it.get("prompt").asString == "کوه دماوند" } })
        assertEquals(5, user.walletBalance)
    }

    @Test
    fun imageStudioCanvasWorkflowAndDraft() {
        val (user, _) = openStudio("09125550003")
        // The prompt goes into the last text field; performScrollTo brings it into view first.
        compose.onAllNodes(hasSetTextAction()).onLast().performScrollTo().performTextInput("ساحل آرام")
        compose.onNodeWithText("ساخت کانواس (12 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("✨ کانواس با موفقیت ساخته شد")

        // one request: the main prompt and the default step; no photo, so a plain text-to-image
        val request = received("ساحل آرام")
        // The workflow's default first step is written into the prompt text itself.
        assertTrue(request.get("prompt").asString.contains("Workflow: 1. [🌄 تغییر پس‌زمینه]"))
        // Gson's JsonObject.get returns null for a missing member, so no referenceImages key was
        // sent at all.
        assertTrue(request.get("referenceImages") == null)
        // Charge 10: 100 to 90.
        assertEquals(90, user.walletBalance)
        assertInHistory("ساحل آرام")

        // Saving opens the drafts screen, and exactly one draft must then exist, titled with the
        // prompt.
        compose.onNodeWithText("💾 ذخیره پیش‌نویس").performScrollTo().performClick()
        waitForText("پیش‌نویس‌ها")
        assertEquals("ساحل آرام", HistoryManager(context).getAllDrafts().single().title)
    }

    @Test
    fun imageStudioOpensRightAfterSigningIn() {
        // Creates the account through the backend's state and gives it a name and username before
        // the UI sign-in below.
        backend.state.signIn("09125550008").first.apply { name = "Mina"; username = "mina" }
        launchApp()
        // The phone field is found by its test tag.
        compose.onNodeWithTag("phone").performTextInput("09125550008")
        compose.onNodeWithText("ارسال کد تایید").performClick()
        waitForText("تایید شماره موبایل")
        // The code is read from the backend state for this phone; !! fails the test if none was
        // issued.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(backend.state.codeFor("09125550008")!!)
        compose.onNodeWithText("تایید کد").performClick()
        waitForText("استودیو تصویر")
        compose.onNodeWithText("استودیو تصویر").performClick()
        // the studio's view model loads the wallet; that must not send the app back to its start
        waitForText("موجودی: 100 اعتبار")
        compose.onNodeWithText("ابزارها").assertExists()
    }

    @Test
    fun imageStudioWithTooFewCoinsGoesToTheCoinStore() {
        val (user, _) = openStudio("09125550004", balance = 5)
        compose.onAllNodes(hasSetTextAction()).onLast().performScrollTo().performTextInput("جنگل")
        compose.onNodeWithText("ساخت کانواس (12 اعتبار Vidly)").performScrollTo().performClick()
        // With 5 coins, the press leads to the coin store screen instead of a request, and nothing
        // is charged.
        waitForText("فروشگاه سکه")
        assertEquals(5, user.walletBalance)
    }

    @Test
    fun imageEditFromStudio() {
        val (user, scenario) = openStudio("09125550005", tool = "✏️ تغییر عکس")
        // Waits for the edit tool's input section before tapping its picker field.
        waitForText("۱. عکس ورودی")
        compose.onNodeWithText("عکس را بکشید یا کلیک کنید").performScrollTo().performClick()
        pickImage(scenario)
        compose.onAllNodes(hasSetTextAction())[0].performScrollTo().performTextInput("آسمان را بنفش کن")
        // Opens the model choice by its current value and picks the second model. The request must
        // carry that label as its model.
        compose.onNodeWithText("ویدلی ۱ (Vidly 1)").performScrollTo().performClick()
        compose.onNodeWithText("ویدلی ۲ (Vidly 2)").performClick()
        compose.onNodeWithText("تغییر عکس (20 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("✨ عکس ویرایش‌شده آماده است")

        val request = received("آسمان را بنفش کن")
        assertEquals("style_transfer", request.get("editMode").asString)
        assertEquals(1, request.getAsJsonArray("referenceImages").size())
        assertEquals("ویدلی ۲ (Vidly 2)", request.get("model").asString)
        // Charge 20: 100 to 80.
        assertEquals(80, user.walletBalance)
        assertInHistory("آسمان را بنفش کن")
    }

    @Test
    fun magicReplaceSendsTheMask() {
        val (user, scenario) = openStudio("09125550006", tool = "🪄 ویرایش ناحیه‌ای")
        compose.onNodeWithText("برای انتخاب عکس بزنید").performClick()
        pickImage(scenario)
        // The mask canvas tag sits on an inner node, so the unmerged tree is searched. The swipe
        // draws from (100, 100) to (400, 300) over 300 ms.
        compose.onNodeWithTag("mask_canvas", useUnmergedTree = true).performTouchInput { swipe(Offset(100f, 100f), Offset(400f, 300f), 300) }
        compose.onAllNodes(hasSetTextAction())[0].performScrollTo().performTextInput("گل لاله")
        compose.onNodeWithText("ویرایش ناحیه (20 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("✨ ویرایش ناحیه‌ای با موفقیت ساخته شد")

        val request = received("گل لاله")
        assertEquals("inpaint", request.get("editMode").asString)
        // the mask: white along the stroke on black
        val mask = request.getAsJsonArray("referenceImages")[1].asString.substringAfter("data:image/png;base64,")
        val maskImage = ImageIO.read(java.util.Base64.getDecoder().decode(mask).inputStream())
        // (250, 200) is the stroke's midpoint, (100 + 400) / 2 and (100 + 300) / 2, so it must be
        // white. Alpha is masked off with 0xFFFFFF.
        assertEquals(0xFFFFFF, maskImage.getRGB(250, 200) and 0xFFFFFF)
        // (10, 500) lies far from the stroke, so it must stay black.
        assertEquals(0, maskImage.getRGB(10, 500) and 0xFFFFFF)
        // Charge 20: 100 to 80.
        assertEquals(80, user.walletBalance)
        assertInHistory("گل لاله")
    }

    @Test
    fun imageQualityEnhancesThePickedPhotoThroughAJob() {
        val (user, scenario) = openStudio("09125550007", tool = "🔍 افزایش کیفیت")
        compose.onNodeWithText("عکس را بکشید یا کلیک کنید").performClick()
        pickImage(scenario)
        compose.onNodeWithText("افزایش کیفیت (30 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("✨ تصویر با وضوح 4K تولید شد")

        val request = received("افزایش کیفیت و وضوح")
        // Enhancement is sent at 4K and costs 30, so 100 becomes 70. No prompt is typed, and the
        // history title checked below comes from the tool itself.
        assertEquals("4K", request.get("quality").asString)
        assertEquals(70, user.walletBalance)
        assertInHistory("افزایش وضوح 4K")
    }
}
