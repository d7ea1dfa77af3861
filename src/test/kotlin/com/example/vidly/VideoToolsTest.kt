package com.example.vidly

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.vidly.core.generation.VideoAudioPromptOptimizer
import com.example.vidly.core.history.HistoryManager
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vidly.stubs.StandInUser
import vidly.stubs.TaskApiRoutes
import vidly.stubs.VideoRoutes

@RunWith(RobolectricTestRunner::class)
class VideoToolsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * Set only by openTool, so pick works only after openTool has run; otherwise the lateinit
     * access throws.
     */
    private lateinit var app: ActivityScenario<MainActivity>

    /**
     * substring = true lets a label inside longer text match, such as the balance in a wallet
     * line; the main looper is idled on each poll so posted UI work runs while waiting.
     */
    private fun waitForText(text: String, ms: Long = 30_000) = compose.waitUntil(ms) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Signed in with [balance] coins, from the dashboard's video tile to the hub's [tool]. */
    private fun openTool(phone: String, balance: Long, tool: String): StandInUser {
        // The balance is set before launchApp, so the screens read it from their first load.
        val user = storeSignedInUser(phone).apply { walletBalance = balance }
        app = launchApp()
        compose.onNodeWithText("ساخت ویدیو").performClick()
        waitForText(tool)
        compose.onNodeWithText(tool).performClick()
        return user
    }

    /** Answers the file picker the last tap opened with a file holding [bytes]. */
    private fun pick(bytes: ByteArray = png()) {
        // The nanoTime suffix gives each pick its own file, so a test that picks twice does not
        // overwrite its first file.
        val file = File(context.cacheDir, "pick-${System.nanoTime()}.png").apply { writeBytes(bytes) }
        // Waiting for idle first lets the tap's picker launch be recorded before the pending
        // result intent is read.
        compose.waitForIdle()
        app.onActivity { activity ->
            val shadow = shadowOf(activity)
            // nextStartedActivityForResult consumes the recorded launch; if no picker was started
            // it is null and this line fails.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    /**
     * A real 24×24 PNG with one coloured pixel, so its bytes begin with the PNG signature, whose
     * base64 starts with iVBOR as later assertions expect.
     */
    private fun png() = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB).apply { setRGB(3, 3, 0xff8800) }, "png", it)
    }.toByteArray()

    /**
     * listFiles returns null while the folder does not exist yet; orEmpty turns that into an empty
     * array so "nothing saved" reads as size 0.
     */
    private fun savedVideos() =
        File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Vidly").listFiles { f -> f.extension == "mp4" }.orEmpty()

    @Test
    fun textToVideoPollsTheJobSavesTheMp4AndShowsThePreview() {
        val user = openTool("09123300001", 1000, "متن به ویدیو")
        compose.onNode(hasSetTextAction()).performTextInput("a red fox runs in the snow")
        compose.onNodeWithText("تولید (136 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("ویدیوی نهایی آماده شد")

        val job = VideoRoutes.jobs.values.single { it.user == user }
        assertEquals(1, job.polls)
        assertEquals("text_to_video", job.request.get("mode").asString)
        assertEquals(1000L - 136, user.walletBalance)
        val mp4 = savedVideos().single()
        // In an MP4, bytes 4 to 8 hold the first box type, ftyp, so this checks that a real MP4
        // was written rather than an error body.
        assertTrue(String(mp4.readBytes().copyOfRange(4, 8)) == "ftyp")
        // The single history record must point at the same file that was saved.
        assertEquals(mp4.absolutePath, HistoryManager(context).getAll().single().filePath)
    }

    @Test
    fun videoPromptsAskForSilenceOnlyWhenTheyMuteIt() {
        val optimizer = VideoAudioPromptOptimizer()
        // The optimizer appends an audio tag: an ambient-sound tag by default, and a silent tag
        // only when the prompt asks for muting.
        assertTrue(optimizer.optimize("a commuter reads on the train").endsWith("[Audio: Realistic ambient sound design and background atmosphere]"))
        assertTrue(optimizer.optimize("a muted street at night").endsWith("[Audio: Muted, silent video, no sound]"))
    }

    @Test
    fun videoHubShowsTheWalletBalanceAndTheToolGrid() {
        storeSignedInUser("09123300002").walletBalance = 250
        launchApp()
        compose.onNodeWithText("ساخت ویدیو").performClick()
        // With substring matching, this waits until the balance of 250 appears somewhere on the
        // hub.
        waitForText("250")
        compose.onNodeWithText("Vidly Pro").assertExists()
        compose.onNodeWithText("عکس به ویدیو").assertExists()
        compose.onNodeWithText("سینما استودیو").assertExists()
    }

    @Test
    fun imageToVideoSendsThePictureAsDataUrl() {
        val user = openTool("09123300003", 1000, "عکس به ویدیو")
        compose.onNodeWithText("عکس ورودی را انتخاب کنید").performClick()
        pick()
        compose.onNodeWithText("تولید (136 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("ویدیوی نهایی آماده شد")

        val request = VideoRoutes.jobs.values.single { it.user == user }.request
        assertEquals("image_to_video", request.get("mode").asString)
        // The base64 payload begins with the PNG signature's encoding, so the picked image bytes
        // reach the job as the first reference image.
        assertTrue(request.getAsJsonArray("referenceImages")[0].asString.startsWith("data:image/jpeg;base64,iVBOR"))
        assertEquals(1, savedVideos().size)
    }

    @Test
    fun failedJobFallsBackToTheNextEngine() {
        val user = openTool("09123300004", 1000, "عکس به ویدیو")
        compose.onNodeWithText("عکس ورودی را انتخاب کنید").performClick()
        pick("not a picture".toByteArray())
        // The prompt is typed as well, so the fallback engine's request can be recognised by its
        // text among VideoRoutes.received.
        compose.onNode(hasSetTextAction()).performTextInput("slow zoom on the old door")
        compose.onNodeWithText("تولید (136 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("ویدیوی نهایی آماده شد")

        // the backend's job failed on its first poll (coins given back); Veo made the video
        assertEquals("reference image is not a picture", VideoRoutes.jobs.values.single { it.user == user }.error)
        assertTrue(VideoRoutes.received.any { (path, body) ->
            path.endsWith("api/ai/video/veo") && body.toString().contains("slow zoom on the old door")
        })
        // Only one 136-coin charge remains on the wallet after the failed job's coins come back.
        assertEquals(1000L - 136, user.walletBalance)
        assertEquals(1, savedVideos().size)
    }

    @Test
    fun unreadablePictureFailsTheBackendCallInsteadOfATextOnlyJob() {
        val user = openTool("09123300009", 1000, "عکس به ویدیو")
        compose.onNodeWithText("عکس ورودی را انتخاب کنید").performClick()
        pick()
        // Deleting the picked file after picking but before generating leaves the chosen URI
        // unreadable when the request is built.
        context.cacheDir.listFiles { f -> f.name.startsWith("pick-") }!!.forEach { it.delete() }
        compose.onNodeWithText("تولید (136 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("ویدیوی نهایی آماده شد")
        // no text_to_video job on the backend; the next engine (Veo) made the video
        assertFalse(VideoRoutes.jobs.values.any { it.user == user })
    }

    @Test
    fun tooFewCoinsStopsBeforeAnyServerCall() {
        // A balance of 40 is below the 136 the button shows, so the app stops with a toast before
        // any job is posted.
        val user = openTool("09123300005", 40, "متن به ویدیو")
        compose.onNode(hasSetTextAction()).performTextInput("a quiet lake at dawn")
        compose.onNodeWithText("تولید (136 اعتبار Vidly)").performScrollTo().performClick()
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("INSUFFICIENT_CREDITS", ShadowToast.getTextOfLatestToast())
        assertFalse(VideoRoutes.jobs.values.any { it.user == user })
        assertTrue(savedVideos().isEmpty())
    }

    @Test
    fun viralEffectRunsOnTheChainAndSavesARecordWhileUnpricedEffectsStayUnavailable() {
        val user = openTool("09123300006", 1000, "افکت‌های ویرال")
        waitForText("پیست مسابقه")
        compose.onNodeWithText("پیست مسابقه").performClick()
        compose.onNodeWithText("انتخاب عکس چهره").performClick()
        pick()
        compose.onNodeWithText("ساخت کلیپ (136 اعتبار Vidly)").performClick()
        waitForText("کلیپ ویرال آماده شد")
        assertEquals("raceway", HistoryManager(context).getAll().single().style)
        assertEquals(1, savedVideos().size)
        // The viral effect's job asks for a portrait 9:16 aspect ratio.
        assertEquals("9:16", VideoRoutes.jobs.values.single { it.user == user }.request.get("aspectRatio").asString)

        // 1080p effects have no price (-1): shown as unavailable, the button stays off
        compose.onNodeWithText("بندری عروسی").performClick()
        waitForText("این افکت فعلاً در دسترس نیست")
        // Combining the text with hasClickAction selects the button showing the unavailable label,
        // not plain text that says the same.
        compose.onNode(hasText("این افکت فعلاً در دسترس نیست") and hasClickAction()).assertIsNotEnabled()
    }

    @Test
    fun cinemaStudioMakesTheHeroFrameThenRendersTheFinalShotFromIt() {
        val user = openTool("09123300007", 1000, "سینما استودیو")
        compose.onNode(hasSetTextAction()).performTextInput("a detective walks through rain")
        compose.onNodeWithText("ساخت فریم هیرو (18)").performScrollTo().performClick()
        // Waits for the hero frame's toast; the hero's cost is then taken from the drop in balance
        // rather than from the button label.
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == "فریم قهرمان تولید شد" }
        val heroCost = 1000L - user.walletBalance
        assertTrue(heroCost > 0)
        compose.onNodeWithText("رندر نهایی (144)").performScrollTo().performClick()
        waitForText("ویدیوی سینمایی رندر شد")
        val request = VideoRoutes.jobs.values.single { it.user == user }.request
        assertEquals("kling-v3-turbo" to "1080p", request.get("model").asString to request.get("resolution").asString)
        // the final shot starts from the hero frame
        assertTrue(request.getAsJsonArray("referenceImages")[0].asString.startsWith("data:image/"))
        // Two charges are expected: the measured hero cost plus the 144 shown on the render
        // button.
        assertEquals(1000L - heroCost - 144, user.walletBalance)
        assertEquals(1, savedVideos().size)
    }

    @Test
    fun motionControlTransfersMotionToTheSubject() {
        val user = openTool("09123300008", 1000, "کنترل حرکت")
        compose.onNodeWithText("عکس سوژه را بکشید یا کلیک کنید").performClick()
        pick()
        compose.onNodeWithText("انتقال حرکت (120 اعتبار Vidly)").performScrollTo().performClick()
        waitForText("انتقال حرکت آماده شد")
        assertTrue(VideoRoutes.jobs.values.single { it.user == user }.request.has("referenceImages"))
        assertEquals("Motion Control", HistoryManager(context).getAll().single().style)
        assertEquals(1, savedVideos().size)
    }

    private fun mp4() = VideoRoutes.render("a quiet street", "9:16", 2, null)

    @Test
    fun videoEditRunsATaskAtTheTaskApiAndSavesItsVideo() {
        val user = openTool("09123300011", 1000, "تغییر ویدیو")
        compose.onNode(hasSetTextAction()).performTextInput("a paper boat on a river")
        compose.onNodeWithText("تولید ویدیو • 136 اعتبار Vidly").performScrollTo().performClick()
        waitForText("ویدیوی جدید تغییر یافته")

        // Tasks are found by prompt, because TaskApiRoutes records them without the user.
        val task = TaskApiRoutes.tasks.values.single { it.input.get("prompt").asString == "a paper boat on a river" }
        assertEquals("omni/text-to-video" to "success", task.model to task.state)
        // The task asks for a length of 8, and has no image_urls because no picture was picked.
        assertEquals(8, task.input.get("length").asInt)
        assertFalse(task.input.has("image_urls"))
        val mp4 = savedVideos().single()
        assertEquals("Omni T2V: a paper boat on a river" to mp4.absolutePath, HistoryManager(context).getAll().single().let { it.title to it.filePath })
        assertEquals(1000L, user.walletBalance)
    }

    @Test
    fun videoEditWithReferencePicturesUsesTheV2vModelAndAFailedTaskSavesNothing() {
        openTool("09123300012", 1000, "تغییر ویدیو")
        compose.onNodeWithText("عکس ۱").performScrollTo().performClick()
        pick("not a picture".toByteArray())
        compose.onNodeWithText("تولید ویدیو • 136 اعتبار Vidly").performScrollTo().performClick()
        compose.waitUntil(30_000) { TaskApiRoutes.tasks.values.any { it.state == "fail" && it.input.has("image_urls") } }
        waitForText("تولید ویدیو • 136 اعتبار Vidly")

        val task = TaskApiRoutes.tasks.values.single { it.input.has("image_urls") }
        assertEquals("omni/video-to-video", task.model)
        // No prompt was typed, so the default prompt is sent.
        assertEquals("A beautiful cinematic video", task.input.get("prompt").asString)
        assertTrue(savedVideos().isEmpty())
        assertTrue(HistoryManager(context).getAll().isEmpty())
    }

    @Test
    fun productVideoMakesTheTemplatesVideoFromTheProductPicture() {
        val user = openTool("09123300013", 1000, "استودیو ویدیو محصول")
        compose.onNodeWithText("لحظه یخچال").performClick()
        compose.onNodeWithText("عکس ۲").performScrollTo().performClick()
        pick()
        // The label must match exactly, including the two spaces around the bullet.
        compose.onNodeWithText("ساخت ویدیو محصول  •  220 سکه").performScrollTo().performClick()
        waitForText("ویدیو محصول آماده شد")

        val request = VideoRoutes.jobs.values.single { it.user == user }.request
        // The prompt starts with the chosen template's name after the Product video prefix.
        assertTrue(request.get("prompt").asString.startsWith("Product video: لحظه یخچال"))
        assertTrue(request.getAsJsonArray("referenceImages")[0].asString.startsWith("data:image/jpeg;base64,iVBOR"))
        // The model and the charge are checked together: the wallet drops by the 220 coins the
        // button shows.
        assertEquals("vidly-video-1-pro" to 1000L - 220, request.get("model").asString to user.walletBalance)
        assertEquals(1, savedVideos().size)
    }

    @Test
    fun productVideoWithoutAPictureAsksForOne() {
        val user = openTool("09123300014", 1000, "استودیو ویدیو محصول")
        compose.onNodeWithText("ساخت ویدیو محصول  •  220 سکه").performScrollTo().performClick()
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("لطفاً ابتدا عکس محصول را انتخاب کنید", ShadowToast.getTextOfLatestToast())
        assertFalse(VideoRoutes.jobs.values.any { it.user == user })
    }

    @Test
    fun autoSubtitleSendsThePickedVideoAndTheSettingsOnTheVideoChain() {
        val user = openTool("09123300015", 1000, "زیرنویس خودکار")
        compose.onNodeWithText("ویدیوی خود را انتخاب کنید").performClick()
        pick(mp4())
        compose.onNodeWithText("ساخت زیرنویس  •  136 سکه").performScrollTo().performClick()
        waitForText("ویدیوی زیرنویس‌دار آماده شد")

        val job = VideoRoutes.jobs.values.single { it.user == user }
        assertTrue(job.request.get("prompt").asString.startsWith("Auto subtitles (تشخیص خودکار): کارائوکه style"))
        // The picked video's own bytes are sent as the reference, so the payload begins AAAA
        // rather than the PNG's iVBOR.
        assertTrue(job.request.getAsJsonArray("referenceImages")[0].asString.startsWith("data:image/jpeg;base64,AAAA"))
        // A null error together with a single 136-coin charge shows the job succeeded on its first
        // try.
        assertEquals(null to 1000L - 136, job.error to user.walletBalance)
        assertEquals(1, savedVideos().size)
    }

    @Test
    fun videoEditorPutsPickedClipsAndMusicOnTheTimeline() {
        openTool("09123300016", 1000, "ویرایشگر")
        waitForText("برای شروع یک کلیپ اضافه کنید")
        compose.onNodeWithText("افزودن کلیپ").performClick()
        pick(mp4())
        compose.onNodeWithText("افزودن موسیقی").performClick()
        pick(mp4())
        // The clip and the music each show 5 s, and the timeline's total length is reported as 5
        // seconds.
        waitForText("کلیپ 1 • 5s")
        compose.onNodeWithText("موسیقی 1 • 5s").assertExists()
        compose.onNodeWithText("مدت تایم‌لاین: 5 ثانیه").assertExists()
    }
}
