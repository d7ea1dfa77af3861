/*
 * Walks each Image Studio tool through the app's UI. A test opens the studio, scrolls the tools
 * list to one tool, answers its file picker with a generated image and presses generate. Success
 * cases then read the single recorded request from ImageRoutes.received to check the fields sent.
 * They also check the wallet after the charge and the newest HistoryManager entry. Refusal cases
 * check the toast or message, that nothing was sent or charged, and how a failed run is stored.
 * All helpers share one compose rule, and closeApp runs after every test.
 */
package com.example.vidly

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

/** Style transfer, background AI, portrait layers, product studio and angle shift, from the studio. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageStudioToolsTest {
    /**
     * createEmptyComposeRule starts no activity itself. Each test launches MainActivity through
     * launchApp, and this rule only finds and drives the Compose content on screen.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * JUnit runs this after every test, including a failing one, so each test starts with the app
     * closed.
     */
    @After
    fun tearDown() = closeApp()

    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Polls for up to 15 seconds until at least one node with the text exists. It throws on
     * timeout, which fails the test.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForToast(text: String) {
        // Idles the main looper on each poll so posted toasts are actually shown. Only the latest
        // toast is compared, so a stale toast with the same text also matches unless
        // ShadowToast.reset ran first.
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == text }
    }

    /**
     * Searches the recorded request bodies while holding the list's lock. single throws when no
     * request, or more than one, has a prompt containing the text, so each call also proves
     * exactly one matching request went out.
     */
    private fun received(prompt: String) = synchronized(ImageRoutes.received) {
        ImageRoutes.received.single { it.get("prompt").asString.contains(prompt) }
    }

    private fun openTool(phone: String, tool: String, balance: Long = 100): Pair<StandInUser, ActivityScenario<MainActivity>> {
        // The user and balance are stored before launch, so the app opens already signed in with
        // that balance. The returned user lets tests read walletBalance after the run.
        val user = storeSignedInUser(phone).apply { walletBalance = balance }
        val scenario = launchApp()
        compose.onNodeWithText("استودیو تصویر").performClick()
        waitForText("ابزارها")
        // The tools list is lazy, so an off-screen label is not in the tree yet. Scrolling the
        // node that has a scroll-to-index action composes it; otherwise onNodeWithText would find
        // nothing.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(tool))
        compose.onNodeWithText(tool).performClick()
        compose.waitForIdle()
        return user to scenario
    }

    /** Taps the picker's field and answers the picker with a small file (a PNG unless named otherwise). */
    private fun pick(scenario: ActivityScenario<MainActivity>, field: String, name: String = "photo.png") {
        compose.onNodeWithText(field).performScrollTo().performClick()
        // The file is written after the tap but before the picker is answered. Its bytes are
        // always an 80 by 60 PNG whatever the name, so a name like clip.mp4 changes only the
        // extension.
        val file = File(context.cacheDir, name)
        ImageIO.write(BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().run { color = java.awt.Color.CYAN; fillRect(0, 0, 80, 60); dispose() }
        }, "png", file)
        compose.waitForIdle()
        // nextStartedActivityForResult takes the launch the tap just made. The test checks that it
        // is a GET_CONTENT request and answers it with RESULT_OK and the file's Uri.
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitForIdle()
    }

    /**
     * Tests treat the first entry of getAll as the run they just made.
     */
    private fun newestHistoryItem() = HistoryManager(context).getAll().first()

    @Test
    fun styleTransferSendsThePhotoModelRatioAndStyle() {
        val (user, scenario) = openTool("09125560001", "🎨 تغییر سبک")
        // a popular-prompt category keeps the other categories on offer
        compose.onAllNodesWithText("تغییر پس‌زمینه")[0].performScrollTo().performClick()
        compose.onAllNodesWithText("عکس‌های محصول").onFirst().assertExists()
        pick(scenario, "عکس 1")
        // The prompt goes into the first editable text field on the screen.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("نقاشی رنگ روغن از بندر")
        compose.onNodeWithText("انیمه").performScrollTo().performClick()
        compose.onNodeWithText("تولید (12 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("✨ نتیجه تبدیل عکس به عکس")

        val request = received("نقاشی رنگ روغن از بندر")
        assertEquals("style_transfer", request.get("editMode").asString)
        assertEquals(1, request.getAsJsonArray("referenceImages").size())
        // Model, ratio and quality are never chosen on screen, so these are the values the tool
        // sends by default. Only the style was picked above.
        assertEquals("vidly-1", request.get("model").asString)
        assertEquals("9:16", request.get("aspectRatio").asString)
        assertEquals("2K", request.get("quality").asString)
        assertEquals("انیمه", request.get("style").asString)
        // Expected charge is 20: 100 at the start, 80 at the end.
        assertEquals(80, user.walletBalance)
        // filePath must be set and point at a non-empty file; !! fails the test if it is null.
        assertTrue(File(newestHistoryItem().filePath!!).length() > 0)
    }

    @Test
    fun styleTransferNeedsAPhotoAndShowsWhyItFailed() {
        val (user, scenario) = openTool("09125560002", "🎨 تغییر سبک", balance = 5)
        // The balance of 5 is below the cost, but this first press comes before any photo is
        // picked, so the missing-photo check must fire first.
        compose.onNodeWithText("تولید (12 اعتبار Vidly)").performScrollTo().performClick()
        waitForToast("لطفاً حداقل یک عکس ورودی انتخاب کنید")

        pick(scenario, "عکس 1")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("کوچه باران‌خورده")
        compose.onNodeWithText("تولید (12 اعتبار Vidly)").performScrollTo().performClick()
        // With a photo and a prompt, the tool refuses for coins inside the app. No request with
        // that exact prompt reaches ImageRoutes, and the balance stays at 5.
        waitForText("اعتبار کافی نیست. لطفاً افزایش اعتبار را انتخاب کنید.")
        assertTrue(synchronized(ImageRoutes.received) { ImageRoutes.received.none { it.get("prompt").asString == "کوچه باران‌خورده" } })
        assertEquals(5, user.walletBalance)
    }

    @Test
    fun backgroundAiRemovesTheBackgroundAndOpensHistory() {
        val (user, scenario) = openTool("09125560003", "🌄 تغییر پس‌زمینه")
        // Before a photo is picked, the button exists but is disabled.
        compose.onNodeWithText("حذف پس زمینه با هوش مصنوعی").assertIsNotEnabled()
        pick(scenario, "آماده‌سازی...")
        compose.onNodeWithText("حذف پس زمینه با هوش مصنوعی").performScrollTo().performClick()
        waitForToast("موفقیت. کیفیت: Vidly AI")
        waitForText("حذف پس زمینه") // the entry, on the history screen

        val request = received("Remove Background")
        assertEquals("style_transfer", request.get("editMode").asString)
        // Removal is sent as style_transfer at 1K and costs 10, so 100 becomes 90.
        assertEquals("1K", request.get("quality").asString)
        assertEquals(90, user.walletBalance)
        val item = newestHistoryItem()
        assertEquals("حذف پس زمینه", item.title)
        assertEquals(HistoryItem.Status.COMPLETED, item.status)
        // The thumbnail points at the picked file, which pick names photo.png.
        assertTrue(item.thumbnailPath!!.endsWith("photo.png"))
        assertTrue(File(item.filePath!!).length() > 0)
    }

    @Test
    fun backgroundAiRefusesAVideoAndMarksAFailedRun() {
        val (user, scenario) = openTool("09125560004", "🌄 تغییر پس‌زمینه", balance = 5)
        // The data is still PNG; only the .mp4 name differs. The tool refuses it with a toast
        // before any history entry is recorded.
        pick(scenario, "آماده‌سازی...", name = "clip.mp4")
        compose.onNodeWithText("حذف پس زمینه با هوش مصنوعی").performScrollTo().performClick()
        waitForToast("لطفاً تصویر انتخاب کنید")
        assertTrue(HistoryManager(context).getAll().none { it.title == "حذف پس زمینه" })

        // Clears the refused pick so the picker field is shown again for the second pick.
        compose.onNodeWithText("انتخاب عکس دیگر").performScrollTo().performClick()
        pick(scenario, "آماده‌سازی...")
        compose.onNodeWithText("حذف پس زمینه با هوش مصنوعی").performScrollTo().performClick()
        // With a proper image but only 5 coins, the refusal comes back as an error toast naming
        // INSUFFICIENT_CREDITS.
        waitForToast("خطا: INSUFFICIENT_CREDITS")
        // Unlike the refused video, this run is kept in history as FAILED with no output file, and
        // nothing is charged.
        val item = newestHistoryItem()
        assertEquals(HistoryItem.Status.FAILED, item.status)
        assertNull(item.filePath)
        assertEquals(5, user.walletBalance)
    }

    @Test
    fun portraitLayersAt2kGoThroughAJob() {
        val (user, scenario) = openTool("09125560005", "👤 لایه‌های پرتره")
        pick(scenario, "عکس را بکشید یا کلیک کنید")
        // After picking this option, the button's per-layer price reads 14 instead of the default
        // 7, and the request below is expected to carry 4K.
        compose.onNodeWithText("۲K").performScrollTo().performClick()
        compose.onNodeWithText("جدا کردن لایه‌ها (14 اعتبار / لایه)").performScrollTo().performClick()
        waitForText("✨ لایه‌های تصویر با موفقیت جدا شدند")

        val request = received("Separate image into layers")
        assertEquals("4K", request.get("quality").asString)
        assertEquals(1, request.getAsJsonArray("referenceImages").size())
        // 30 coins are taken: 100 to 70.
        assertEquals(70, user.walletBalance)
        assertEquals("Layer Separation - خودکار", newestHistoryItem().title)
    }

    @Test
    fun productStudioShootsThePickedProduct() {
        val (user, scenario) = openTool("09125560006", "📦 عکس محصول")
        pick(scenario, "عکس را بکشید یا کلیک کنید")
        compose.onNodeWithText("تولید (15 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("✨ عکس محصول آماده شد")

        // The prompt joins a fixed product-shot phrase with the default backdrop name, and that
        // name also ends the history title.
        val request = received("Commercial Studio Product Photography: استودیوی سفید")
        // The model field carries the product label rather than a model id. The ratio is 1:1 and
        // the quality 2K, and the charge is 20 (100 to 80).
        assertEquals("محصول", request.get("model").asString)
        assertEquals("1:1", request.get("aspectRatio").asString)
        assertEquals("2K", request.get("quality").asString)
        assertEquals(80, user.walletBalance)
        assertEquals("Product Studio - استودیوی سفید", newestHistoryItem().title)
    }

    @Test
    fun angleShiftUsesThePickedPreset() {
        val (user, scenario) = openTool("09125560007", "🔄 زاویه جدید")
        pick(scenario, "عکس را بکشید یا انتخاب کنید")
        // Picking this preset supplies the 180 degree angle and 10 degree elevation that the
        // prompt below must contain.
        compose.onNodeWithText("پشت").performScrollTo().performClick()
        compose.onNodeWithText("ساخت زاویه جدید (35 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("✨ زاویه جدید دوربین تولید شد")

        val request = received("3D Camera Angle Shift to پشت (Angle: 180deg, Elevation: 10deg)")
        assertEquals("4K", request.get("quality").asString)
        assertEquals(1, request.getAsJsonArray("referenceImages").size())
        // Charge 30: 100 to 70.
        assertEquals(70, user.walletBalance)
        assertEquals("Camera Angle - پشت", newestHistoryItem().title)
    }

    @Test
    fun portraitProductAndAngleShiftWontStartWithoutAPhoto() {
        val (user, scenario) = openTool("09125560008", "👤 لایه‌های پرتره")
        // Each triple holds a tool label, its generate button and the refusal expected without a
        // photo. The first tool is already open from openTool.
        listOf(
            Triple("👤 لایه‌های پرتره", "جدا کردن لایه‌ها (7 اعتبار / لایه)", "لطفاً ابتدا عکس ورودی را آپلود کنید"),
            Triple("📦 عکس محصول", "تولید (15 اعتبار Vidly)", "لطفاً عکس مرجع محصول را آپلود کنید"),
            Triple("🔄 زاویه جدید", "ساخت زاویه جدید (35 اعتبار Vidly)", "لطفاً ابتدا عکس ورودی را آپلود کنید")
        ).forEachIndexed { index, (tool, button, refusal) ->
            if (index > 0) {
                // From the second tool on, Back returns to the tools list, where the next tool is
                // scrolled to and opened.
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                waitForText("ابزارها")
                compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(tool))
                compose.onNodeWithText(tool).performClick()
            }
            // Clears recorded toasts so only this press's refusal can satisfy waitForToast. The
            // first and third refusals share the same text.
            ShadowToast.reset()
            compose.onNodeWithText(button).performScrollTo().performClick()
            waitForToast(refusal)
        }
        // None of the three refused presses charged anything.
        assertEquals(100, user.walletBalance)
    }
}
