package com.example.vidly.core.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the Lyria API key to every request of LyriaClient.
 */
class LyriaInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().addHeader("x-goog-api-key", ApiKeyManager.GOOGLE_LYRIA_KEY).build())
}
