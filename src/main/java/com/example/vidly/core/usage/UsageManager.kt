/*
 * Charges the wallet for one generation request. The cost comes from the request's type and
 * quality, WalletManager consumes it, and a usage summary is printed only after a successful
 * charge. A refused charge and any exception both return false, so callers get a single yes or no.
 */
package com.example.vidly.core.usage

import android.content.Context
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.wallet.CreditCostManager
import com.example.vidly.core.wallet.WalletManager

class UsageManager(private val context: Context) {

    private val creditCostManager = CreditCostManager()
    private val walletManager = WalletManager(context)

    suspend fun registerRequest(
        request: GenerationRequest,
        usedModel: String
    ): Boolean {
        println("🔥 ENTER USAGE MANAGER")

        try {
            println("🔥 CALCULATING CREDIT")

            // Plan and model do not affect the price; they are only logged.
            val creditCost = creditCostManager.calculate(
                type = request.type,
                quality = request.quality
            )

            println("🔥 CREDIT CALCULATED = $creditCost")

            println("🔥 TRY CONSUME CREDIT")

            val success = walletManager.consumeCredits(creditCost.toLong())

            println("🔥 CREDIT CONSUMED = $success")

            // A refused charge returns before the usage log, so only paid requests are recorded.
            if (!success) {
                println("===== VIDLY CREDIT FAILED =====")
                return false
            }

            println(
                """
                ===== VIDLY USAGE =====
                TYPE = ${request.type}
                MODEL = $usedModel
                QUALITY = ${request.quality}
                PLAN = ${request.plan}
                CREDIT USED = $creditCost
                PROMPT = ${request.prompt}
                TIME = ${System.currentTimeMillis()}
                ========================
                """.trimIndent()
            )

            return true

        } catch (e: Exception) {

            println("🔥 USAGE MANAGER ERROR = ${e.message}")
            e.printStackTrace()

            // Exceptions from pricing or charging stop here and are reported to the caller as
            // false.
            return false
        }
    }
}
