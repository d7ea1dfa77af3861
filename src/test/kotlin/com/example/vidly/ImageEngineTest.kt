/*
 * Drives VidlyImageEngine.createImage directly, with no screens, and checks the wallet of a user
 * stored beforehand. The first case expects a downloaded file whose pixel size follows the
 * requested ratio. The second expects the backend itself to refuse and leave the wallet unchanged.
 */
package com.example.vidly

import android.graphics.BitmapFactory
import androidx.test.core.app.ApplicationProvider
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.generation.VidlyImageEngine
import com.example.vidly.core.model.GenerationRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** VidlyImageEngine against the stand-in: the job it polls, and the server's own coin check. */
@RunWith(RobolectricTestRunner::class)
class ImageEngineTest {
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun jobIsPolledAndItsResultDownloaded() = runBlocking {
        val user = storeSignedInUser("09125560001")
        val request = GenerationRequest(GenerationType.IMAGE, "قلعه برفی", GenerationQuality.ULTRA, aspectRatio = "16:9")
        val file = VidlyImageEngine().createImage(context, request)

        // inJustDecodeBounds makes decodeFile read only the header, so outWidth and outHeight give
        // the size without loading pixels. 1024 by 576 is 16:9, because 1024 / 16 * 9 = 576.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, size)
        assertEquals(1024 to 576, size.outWidth to size.outHeight)
        // ULTRA is expected to cost 30, so the balance goes from 100 to 70.
        assertEquals(100L - 30, user.walletBalance)
    }

    @Test
    fun serverRefusesWhenTheWalletIsShort() = runBlocking {
        val user = storeSignedInUser("09125560002").apply { walletBalance = 15 }
        try {
            VidlyImageEngine().createImage(context, GenerationRequest(GenerationType.IMAGE, "x", GenerationQuality.PRO))
            fail("no image without coins")
        } catch (e: Exception) {
            // The refusal surfaces as an exception whose message carries status 402. With 15
            // coins, the PRO request must not charge anything.
            assertEquals("VIDLY_BACKEND_ERROR_402", e.message)
        }
        assertEquals(15L, user.walletBalance)
    }
}
