package com.example.vidly.core.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the Veo API key to every request of VeoRetrofitClient.
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().addHeader("x-goog-api-key", ApiKeyManager.GOOGLE_VEO_KEY).build())
}
