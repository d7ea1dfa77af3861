/*
 * Describes one purchasable coin package, where totalCoins adds the gift to the base, giving 330
 * for the popular one.
 */
package com.example.vidly.core.wallet

data class VidlyCoinPackage(
    val id: String,
    val title: String,
    val baseCoins: Int,
    val giftCoins: Int = 0,
    val priceToman: Long,
    val badge: String? = null,
    val isPopular: Boolean = false,
    val description: String
) {
    val totalCoins: Int get() = baseCoins + giftCoins
}
