/*
 * Checks coin gating at two points. One is UsageManager.registerRequest against the signed-in
 * user's wallet on the server. The other is the isInsufficientCredits flag of
 * UiMessageManager.getBilingualError, which decides whether an error leads to the coin store.
 */
package com.example.vidly

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.ui.UiMessageManager
import com.example.vidly.core.usage.UsageManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Coin gating: the server's balance against the app's price, and the answer that leads to the coin store. */
@RunWith(RobolectricTestRunner::class)
class CoinRulesTest {
    @Test
    fun aGenerationIsRefusedWhileTheServerBalanceIsBelowItsPrice() = runBlocking {
        val user = storeSignedInUser("09122220010").apply { walletBalance = 9 }
        val usage = UsageManager(ApplicationProvider.getApplicationContext<Context>())
        val image = GenerationRequest(GenerationType.IMAGE, "a cat")   // FAST image: 10 coins
        // With 9 coins the 10-coin image is refused. At exactly 10 it passes, so a balance equal
        // to the price is enough.
        assertFalse(usage.registerRequest(image, "vidly-image"))
        user.walletBalance = 10
        assertTrue(usage.registerRequest(image, "vidly-image"))
    }

    @Test
    fun onlyAnInsufficientCreditsAnswerLeadsToTheCoinStore() {
        assertTrue(UiMessageManager.getBilingualError(402).isInsufficientCredits)
        // With code 0, the message text alone sets the flag.
        assertTrue(UiMessageManager.getBilingualError(0, "HTTP 402 INSUFFICIENT_CREDITS").isInsufficientCredits)
        assertFalse(UiMessageManager.getBilingualError(0, "429 RATE_LIMIT").isInsufficientCredits)
        // The same text with code 401 gives false, so the text does not decide on its own.
        assertFalse(UiMessageManager.getBilingualError(401, "INSUFFICIENT_CREDITS").isInsufficientCredits)
    }
}
