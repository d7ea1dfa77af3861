/*
 * Holds a fixed toman rate per coin and the four coin packages offered for sale, from smallest to
 * largest. Dividing a package's price by its total coins (base plus gift) gives its effective rate
 * per coin.
 */
package com.example.vidly.core.wallet

object CoinStoreConfig {
    /**
     * The starter package keeps exactly this rate: 100 coins × 2600 = 260,000 toman, its listed
     * price.
     */
    const val TOMAN_PER_COIN = 2600L
    
    /**
     * Larger packages cost less per total coin: 825,000/330 = 2500, 2,040,000/850 = 2400,
     * 5,405,000/2350 = 2300. Only the popular package sets isPopular.
     */
    val defaultPackages = listOf(
        VidlyCoinPackage(
            id = "coin_pack_starter",
            title = "بسته اقتصادی (استارتر)",
            baseCoins = 100,
            priceToman = 260_000L,
            badge = "مقرون‌به‌صرفه",
            description = "مناسب تست ابزارها، تولید عکس و کلیپ‌های کوتاه"
        ),
        VidlyCoinPackage(
            id = "coin_pack_popular",
            title = "بسته استاندارد (پرفروش)",
            baseCoins = 300,
            giftCoins = 30,
            priceToman = 825_000L,
            isPopular = true,
            badge = "محبوب‌ترین",
            description = "پیشنهاد ویژه برای تولید ویدیوهای پرو و استفاده روزانه"
        ),
        VidlyCoinPackage(
            id = "coin_pack_pro",
            title = "بسته حرفه‌ای (پرو)",
            baseCoins = 750,
            giftCoins = 100,
            priceToman = 2_040_000L,
            badge = "پیشنهاد ویژه",
            description = "مناسب ادمین‌های تولید محتوا، پیج‌های کاری و استودیوها"
        ),
        VidlyCoinPackage(
            id = "coin_pack_ultra",
            title = "بسته تجاری (اولترا)",
            baseCoins = 2000,
            giftCoins = 350,
            priceToman = 5_405_000L,
            badge = "حداکثر صرفه‌جویی",
            description = "بزرگ‌ترین بسته سکه با حداکثر هدیه و اولویت رندر بدون صف"
        )
    )
}
