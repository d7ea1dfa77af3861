// Stand-in for the Vidly backend's billing: a payment is created for one of the app's coin
// packages (core/wallet/CoinStoreConfig) and its page answers "unpaid". Nothing here is ever paid,
// so a purchase never credits the wallet; the balance stays the user's (StandInUser.walletBalance).
package vidly.stubs

import com.example.vidly.core.wallet.CoinStoreConfig
import java.util.UUID
import okhttp3.mockwebserver.MockResponse

class StandInPayment(val id: String, val userId: Int, val packageId: String, val priceToman: Long)

object WalletRoutes {
    fun install(server: StandInServer) {
        val state = server.state

        server.route("POST", "wallet/payment/create") { call ->
            val user = call.user ?: return@route unauthorized()
            val packageId = call.json.get("packageId")?.asString.orEmpty()
            val pack = CoinStoreConfig.defaultPackages.firstOrNull { it.id == packageId }
                ?: return@route json(400, mapOf("success" to false, "message" to "unknown package: $packageId"))
            val payment = StandInPayment("pay-" + UUID.randomUUID(), user.id, pack.id, pack.priceToman)
            synchronized(state) { state.payments += payment }
            json(200, mapOf("success" to true, "paymentUrl" to server.baseUrl + "pay/" + payment.id))
        }

        server.route("GET", "pay/(.+)") { call ->
            val payment = synchronized(state) { state.payments.firstOrNull { it.id == call.groups[0] } }
                ?: return@route json(404, mapOf("success" to false, "message" to "payment not found"))
            MockResponse().setResponseCode(200).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><p>Billing stand-in: ${payment.priceToman} toman for ${payment.packageId} — unpaid.</p></body></html>")
        }
    }
}
