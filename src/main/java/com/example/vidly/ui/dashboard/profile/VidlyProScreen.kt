/*
 * Shows the coin balance and one card for each package in CoinStoreConfig.defaultPackages. The
 * balance starts from the stored user and is replaced by WalletManager's value each time the
 * screen resumes, which covers the return from the payment page. Tapping a package asks the
 * backend for a payment URL and, on a successful reply, opens it with an ACTION_VIEW intent;
 * otherwise a toast shows the server's message or a default one. pendingPackage links the two
 * halves: it names the package whose request is running and disables only that card's button.
 */
package com.example.vidly.ui.dashboard.profile

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.navigation.NavController
import com.example.vidly.core.network.RetrofitProvider
import com.example.vidly.core.network.model.CreatePaymentRequest
import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.user.UserManager
import com.example.vidly.core.wallet.CoinStoreConfig
import com.example.vidly.core.wallet.VidlyCoinPackage
import com.example.vidly.core.wallet.WalletManager
import com.example.vidly.ui.dashboard.core.MainLayout
import kotlinx.coroutines.launch

/**
 * The coin store: the balance and CoinStoreConfig's packages. Buying asks the server for a payment
 * page and opens it; the balance is read again whenever the screen comes back.
 */
@Composable
fun VidlyProScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val walletManager = remember(context) { WalletManager(context) }
    // The stored balance, or 0 when there is no user; it is shown until the first read on resume
    // completes.
    var credits by remember { mutableStateOf(UserManager(context).getUser()?.walletBalance ?: 0L) }
    // The id of the package whose request is running, or null when none is.
    var pendingPackage by remember { mutableStateOf<String?>(null) }

    // Runs on every resume, not only the first composition, and there is nothing to undo on pause.
    LifecycleResumeEffect(Unit) {
        scope.launch { credits = walletManager.getCredits() }
        onPauseOrDispose { }
    }

    // Each tap launches its own coroutine, and the other cards stay enabled while a request runs.
    fun buy(pack: VidlyCoinPackage) = scope.launch {
        pendingPackage = pack.id
        val token = SessionManager(context).getAccessToken()
        // runCatching turns a thrown network or parsing error into a null response, which falls
        // through to the toast below.
        val response = runCatching {
            // The header is "Bearer <token>", or null when no token is stored.
            RetrofitProvider.service.createPaymentUrl(token?.let { "Bearer $it" }, CreatePaymentRequest(pack.id))
        }.getOrNull()
        // Cleared before the outcome is checked, so the button is enabled again after success and
        // failure alike.
        pendingPackage = null
        val body = response?.body()
        val url = body?.paymentUrl
        // All three must hold: an HTTP 2xx, success true in the body and a non-blank URL. For
        // example, a 200 reply with success false shows body.message in the toast instead.
        if (response?.isSuccessful == true && body?.success == true && !url.isNullOrBlank()) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            // With no body or no message (e.g. after a thrown error), the default failure text is
            // shown.
            Toast.makeText(context, body?.message ?: "ایجاد لینک پرداخت ناموفق بود", Toast.LENGTH_SHORT).show()
        }
    }

    MainLayout("فروشگاه سکه", true, "vidly_pro", { navController.popBackStack() }, { navController.navigate(it) }) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Background)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(24.dp))
                    .background(CardColor)
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("موجودی شما", color = Color.Gray, fontSize = 14.sp)
                Text("$credits سکه", color = GoldPrimary, fontSize = 30.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color.Transparent,
                    border = BorderStroke(1.dp, GoldPrimary),
                    content = ComposableSingletonsVidlyProScreenKt1
                )
            }
            // One card per package, in config order; only the card whose id matches pendingPackage
            // shows as pending.
            CoinStoreConfig.defaultPackages.forEach { pack ->
                CoinPackageCard(pack, pendingPackage == pack.id) { buy(pack) }
            }
        }
    }
}

@Composable
private fun CoinPackageCard(pack: VidlyCoinPackage, isPending: Boolean, onBuy: () -> Unit) {
    // Popular packages get a gold border, and the others get a faint white one.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(CardColor)
            .border(1.dp, if (pack.isPopular) GoldPrimary else Color.White.copy(0.15f), RoundedCornerShape(24.dp))
            .padding(18.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(pack.title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            pack.badge?.let { Text(it, color = GoldPrimary, fontSize = 11.sp) }
        }
        Spacer(Modifier.height(6.dp))
        // For example, totalCoins 120 with giftCoins 20 reads "120 سکه (20 سکه هدیه)"; with no
        // gift, only the total shows.
        Text(
            "${pack.totalCoins} سکه" + if (pack.giftCoins > 0) " (${pack.giftCoins} سکه هدیه)" else "",
            color = GoldPrimary,
            fontSize = 15.sp
        )
        Text(pack.description, color = Color.Gray, fontSize = 12.sp)
        Spacer(Modifier.height(10.dp))
        Button(
            onClick = onBuy,
            enabled = !isPending,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7038FF), contentColor = Color.White)
        ) {
            // "%,d" groups thousands by the default locale, e.g. 150000 becomes 150,000 under an
            // English locale.
            Text("خرید — ${"%,d".format(pack.priceToman)} تومان")
        }
    }
}
