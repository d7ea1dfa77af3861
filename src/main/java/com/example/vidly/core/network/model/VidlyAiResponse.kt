/*
 * AI reply model whose fields are all nullable, with success defaulting to true.
 */
package com.example.vidly.core.network.model

data class VidlyAiResponse(
    val success: Boolean? = true,
    val provider: String? = null,
    val model: String? = null,
    val text: String? = null,
    val reply: String? = null,
    val raw: Any? = null
) {
    /**
     * Uses text, then reply if text is null, then a fixed fallback message; an empty string is not
     * null, so it is returned as is.
     */
    val responseText: String
        get() = text ?: reply ?: "پاسخ دریافت شد"
}
