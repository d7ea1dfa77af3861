package com.example.vidly

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.WindowManagerGlobal
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/**
 * "Start the program" under Robolectric (not run by a plain `mvn test`: the name does not end in Test):
 *
 *   mvn -q test -Dtest=Launch
 *   mvn -q test -Dtest=Launch -Dvidly.script="type phone 09121234567; click ارسال کد تایید; code 09121234567; click تایید کد"
 *
 * Starts the stand-in backend (stubs/) in-process, or uses the one running on its own that -Dvidly.backend.url and
 * -Dvidly.chat.url give (one Launch run a phone, -Dvidly.phone=2 for the second: see the README), and MainActivity
 * against it, runs the optional script (type TAG TEXT | type FIELD LABEL = TEXT | click TAG-or-TEXT-or-DESCRIPTION |
 * button N | code PHONE | wait TEXT | wait gone TEXT | back | reopen | sockets | tree | pick FILE[,FILE…] | allow |
 * deny | say TEXT | scroll X | drag X | hold X; `button` clicks the screen's Nth button as printed, counted from 1, for
 * a button with neither text nor description; `code` types the sign-in code the stand-in sent to PHONE into the first
 * field; `wait` waits until TEXT shows, or with `gone` until it no longer shows, failing with the screen after
 * -Dvidly.waitMs=60000; `pick` answers the open picker with the files, a name without a slash drawn on the spot as a
 * small PNG in the cache; `allow` and `deny` answer the open permission request as a user who taps Allow or Deny,
 * `allow` granting its permissions; `say` has the listening speech recognizer hear TEXT (the device has a recognition
 * service); `scroll` scrolls the lazy list or row that holds X until X is in view; `drag` strokes across the middle of
 * X, looked up in the unmerged tree too; `hold` long-presses X; `reopen` closes the app and starts it again in the same
 * process; `sockets` prints the user ids the in-process stand-in's chat relay has a socket for), and after each step
 * (and -Dvidly.settleMs=1000 of settling) prints what the screen shows, an open permission request and the text of a
 * toast shown since the step before, and writes target/screenshots/launch-N.png (all windows, e.g. a bottom sheet over
 * the activity, in one picture; with -Dvidly.phone=2 in target/screenshots-2/).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Launch {
    /** A stand-in running on its own, given by -Dvidly.backend.url and -Dvidly.chat.url (two phones share it), or null. */
    private val given = System.getProperty("vidly.backend.url")?.takeIf { System.getProperty("vidly.chat.url") != null }

    // else the in-process stand-in starts before the activity, so the app's settings point at it
    private val inProcess = if (given == null) backend else null
    init {
        // the app's third-party services (Runway, the task API) are the given stand-in's routes too
        if (given != null) listOf("vidly.runway.url", "vidly.kie.url").forEach { System.getProperty(it) ?: System.setProperty(it, given) }
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private var step = 0
    private var toasts = 0

    /** The open app: the rule's, or the one `reopen` started after closing it. */
    private var reopened: ActivityScenario<MainActivity>? = null
    private val scenario get() = reopened ?: compose.activityRule.scenario
    private val activity: MainActivity get() { var open: MainActivity? = null; scenario.onActivity { open = it }; return open!! }

    private fun outline(node: SemanticsNode, depth: Int, out: StringBuilder) {
        val c = node.config
        val tag = c.getOrNull(SemanticsProperties.TestTag)
        val text = c.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
        val edit = c.getOrNull(SemanticsProperties.EditableText)?.text
        val desc = c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        val role = c.getOrNull(SemanticsProperties.Role)
        val parts = listOfNotNull(role?.toString(), tag?.let { "#$it" }, text?.let { "\"$it\"" },
            edit?.let { "[$it]" }, desc?.let { "($it)" })
        if (parts.isNotEmpty()) out.append("  ".repeat(depth)).append(parts.joinToString(" ")).append('\n')
        node.children.forEach { outline(it, if (parts.isEmpty()) depth else depth + 1, out) }
    }

    /** What the screen shows: each window's outline. */
    private fun screenOutline() = StringBuilder().also { sb ->
        val roots = compose.onAllNodes(isRoot())          // more than one while a dialog or sheet is open
        roots.fetchSemanticsNodes().indices.forEach { i ->
            if (i > 0) sb.append("  -- window ${i + 1}\n")
            outline(roots[i].fetchSemanticsNode(), 1, sb)
        }
    }

    private fun show(what: String) {
        // let background work (Coil's image loading, coroutines on Dispatchers.IO) post its results
        val settle = System.getProperty("vidly.settleMs", "1000").toLong()
        val end = System.currentTimeMillis() + settle
        while (System.currentTimeMillis() < end) { compose.waitForIdle(); Thread.sleep(50) }
        step++
        val sb = screenOutline()
        // -Dvidly.phone=2: the second phone's screenshots, in target/screenshots-2
        val phone = System.getProperty("vidly.phone")?.let { "-$it" }.orEmpty()
        val file = File("target/screenshots$phone/launch-$step.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { screen().compress(Bitmap.CompressFormat.PNG, 100, it) }
        permissionRequest()?.let { sb.append("  -- permission request ${permissionNames(it.intent).toList()}\n") }
        if (ShadowToast.shownToastCount() > toasts) sb.append("  -- toast \"${ShadowToast.getTextOfLatestToast()}\"\n")
        toasts = ShadowToast.shownToastCount()
        println("---- $step: $what  (screenshot ${file.path})\n$sb")
    }

    /** All windows (activity, dialogs, sheets) drawn into one bitmap, as the screen would show them. */
    private fun screen(): Bitmap {
        val views = WindowManagerGlobal.getInstance().windowViews.filter { it.isAttachedToWindow && it.width > 0 }
        val dm = activity.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (v in views) {
            val at = IntArray(2).also { v.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            v.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    /** A tag, else a text, else an icon's description; the last of several (a drawer's copy). */
    private fun node(arg: String, unmerged: Boolean = false): SemanticsNodeInteraction? =
        listOf(hasTestTag(arg), hasText(arg), hasContentDescription(arg))
            .firstOrNull { compose.onAllNodes(it, unmerged).fetchSemanticsNodes().isNotEmpty() }
            ?.let { compose.onAllNodes(it, unmerged).onLast() }

    private fun find(arg: String) = node(arg) ?: error("nothing on screen is '$arg'")

    /**
     * A picked file: a path as it is, or a name drawn on the spot as a small PNG in the cache. Its name
     * and size are answered the way a picker's provider answers them.
     */
    private fun picked(name: String): Uri {
        val file = if ('/' in name) File(name).absoluteFile else File(activity.cacheDir, name).also { file ->
            val bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(70, 130, 180)) }
            Canvas(bitmap).drawCircle(128f, 128f, 80f, Paint().apply { color = Color.rgb(255, 200, 60) })
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return Uri.fromFile(file).also {
            shadowOf(activity.contentResolver).setCursor(it, RoboCursor().apply {
                setColumnNames(listOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
                setResults(arrayOf(arrayOf<Any>(file.name, file.length())))
            })
        }
    }

    /** The system's permission dialog the app opened, while no answer has reached it. */
    private fun permissionRequest() = shadowOf(activity).peekNextStartedActivityForResult()
        ?.takeIf { it.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS }
    private fun permissionNames(request: Intent) = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!

    @Test
    fun run() {
        // the device's speech recognition service, so that the app finds one; Robolectric's recognizer shadow listens
        val speech = ComponentName("com.android.speech.standin", "com.android.speech.standin.RecognitionService")
        shadowOf(activity.packageManager).apply {
            addServiceIfNotPresent(speech)
            addIntentFilterForService(speech, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        }
        show("started ${compose.activity.javaClass.simpleName}")
        val script = System.getProperty("vidly.script").orEmpty()
        for (cmd in script.split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val words = cmd.split(' ', limit = 3)
            when (words[0]) {
                "type" -> {
                    // type TAG TEXT, or type FIELD LABEL = TEXT
                    val (field, text) = if (" = " in cmd) cmd.substringAfter(' ').split(" = ", limit = 2)
                        else listOf(words[1], words.getOrElse(2) { "" })
                    val byTag = compose.onAllNodes(hasTestTag(field)).fetchSemanticsNodes().isNotEmpty()
                    compose.onNode(if (byTag) hasTestTag(field) else hasText(field) and hasSetTextAction())
                        .performTextInput(text)
                }
                "click" -> find(cmd.substringAfter(' ')).performClick()
                // the Nth button of the screen as printed, for a button with neither text nor description
                "button" -> compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[words[1].toInt() - 1].performClick()
                "hold" -> find(cmd.substringAfter(' ')).performTouchInput { longClick() }
                "drag" -> {
                    val arg = cmd.substringAfter(' ')
                    (node(arg) ?: node(arg, unmerged = true) ?: error("nothing on screen is '$arg'"))
                        .performTouchInput { swipe(Offset(width * 0.2f, centerY), Offset(width * 0.8f, centerY), 500) }
                }
                "scroll" -> {
                    val arg = cmd.substringAfter(' ')
                    val target = hasTestTag(arg) or hasText(arg) or hasContentDescription(arg)
                    // the innermost lazy list or row first; the first that reaches X keeps it composed
                    val lists = compose.onAllNodes(hasScrollToIndexAction())
                    val deepest = lists.fetchSemanticsNodes().withIndex()
                        .sortedByDescending { (_, n) -> generateSequence(n) { it.parent }.count() }.map { it.index }
                    deepest.firstOrNull { runCatching { lists[it].performScrollToNode(target) }.isSuccess }
                        ?: node(arg) ?: error("no lazy list or row holds '$arg'")
                    find(arg).performScrollTo()
                }
                "pick" -> {
                    if (permissionRequest() != null) error("a permission request is open: allow or deny it first")
                    val uris = cmd.substringAfter(' ').split(',').map { picked(it.trim()) }
                    val shadow = shadowOf(activity)
                    val started = shadow.nextStartedActivityForResult ?: error("no picker is open")
                    val data = Intent().setData(uris[0])
                    if (uris.size > 1) data.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
                    shadow.receiveResult(started.intent, Activity.RESULT_OK, data)
                }
                // the system's permission dialog, answered as a user who taps Allow or Deny
                "allow", "deny" -> {
                    if (permissionRequest() == null) error("no permission request is open")
                    val shadow = shadowOf(activity)
                    val started = shadow.nextStartedActivityForResult
                    val names = permissionNames(started.intent)
                    if (words[0] == "allow") shadowOf(activity.application).grantPermissions(*names)
                    val answer = if (words[0] == "allow") PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                    shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { answer }))
                }
                // waits until TEXT shows, or with `gone` until it no longer shows (-Dvidly.waitMs=60000 at most)
                "wait" -> {
                    val gone = words[1] == "gone" && words.size > 2
                    val text = if (gone) words[2] else cmd.substringAfter(' ')
                    val ms = System.getProperty("vidly.waitMs", "60000").toLong()
                    runCatching { compose.waitUntil(ms) { (node(text) == null) == gone } }.onFailure {
                        error("'$text' ${if (gone) "still shows" else "did not show"} after $ms ms; the screen shows:\n${screenOutline()}")
                    }
                }
                // the speech recognizer that is listening hears TEXT and hands it over as its recognised result
                "say" -> {
                    val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()?.let { shadowOf(it) }
                        ?.takeIf { it.lastRecognizerIntent != null && !it.isDestroyed } ?: error("no speech recognizer is listening")
                    recognizer.triggerOnResults(Bundle().apply {
                        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(cmd.substringAfter(' ')))
                    })
                }
                "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                // closes the app and starts it again in the same process, as a user reopening it
                "reopen" -> { scenario.close(); reopened = ActivityScenario.launch(MainActivity::class.java) }
                // the user ids the stand-in's chat relay has a socket registered for
                "sockets" -> println("sockets: " + (inProcess ?: error("sockets needs the in-process stand-in")).state.let { synchronized(it) { it.sockets.keys.sorted() } })
                "tree" -> println(compose.onAllNodes(isRoot()).printToString(maxDepth = Int.MAX_VALUE))
                // the code the stand-in's sign-in service sent to PHONE (read off its SMS route), typed into the screen's first field
                "code" -> compose.onAllNodes(hasSetTextAction())[0]
                    .performTextInput(URL(System.getProperty("vidly.backend.url").trimEnd('/') + "/stand-in/sms/" + words[1]).readText())
                else -> error("unknown command '$cmd' (type TAG TEXT | type LABEL = TEXT | click TAG-or-TEXT-or-DESCRIPTION | button N | code PHONE | wait TEXT | wait gone TEXT | back | reopen | sockets | tree | pick FILE[,FILE…] | allow | deny | say TEXT | scroll X | drag X | hold X)")
            }
            show(cmd)
        }
    }
}
