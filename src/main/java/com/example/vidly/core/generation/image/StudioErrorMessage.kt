/*
 * Holds an error message whose title and action text each come in a Fa and an En variant. The
 * companion object supplies two ready-made instances, so callers can reuse them instead of
 * building new ones.
 */
package com.example.vidly.core.generation.image

data class StudioErrorMessage(
    val titleFa: String,
    val titleEn: String,
    val actionTextFa: String,
    val actionTextEn: String,
    val isInsufficientCredits: Boolean = false
) {
    companion object {
        /**
         * The only shown instance with the flag set true, letting callers single out the
         * out-of-credits case.
         */
        val INSUFFICIENT_CREDITS = StudioErrorMessage(
            titleFa = "اعتبار کافی نیست. لطفاً کیف پول خود را شارژ کنید.",
            titleEn = "Insufficient credits. Please recharge your wallet.",
            actionTextFa = "افزایش اعتبار",
            actionTextEn = "Recharge Wallet",
            isInsufficientCredits = true
        )

        /**
         * Here the action fields carry an explanatory sentence rather than a short label, and the
         * flag stays false.
         */
        val IN_DEVELOPMENT = StudioErrorMessage(
            titleFa = "در حال توسعه",
            titleEn = "Under Development",
            actionTextFa = "این قابلیت در حال توسعه است و به\u200cزودی با موتور هوش مصنوعی جدید فعال خواهد شد.",
            actionTextEn = "This feature is under development and will be activated with a new AI engine soon.",
            isInsufficientCredits = false
        )
    }
}
