/*
 * Exposes one Retrofit service for the Runway API, created when this object is first accessed,
 * with its base URL taken from NetworkConfig. Every call goes through an OkHttp interceptor that
 * adds authorization, version and JSON content-type headers to the request.
 */
package com.example.vidly.core.api

import com.example.vidly.core.network.NetworkConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RunwayRetrofitClient {
    private val BASE_URL = NetworkConfig.RUNWAY_BASE_URL

    private val client = OkHttpClient.Builder()
        .addInterceptor { chain: Interceptor.Chain ->
            val request = chain.request().newBuilder()
                .addHeader("Authorization", "Bearer YOUR_RUNWAY_API_KEY")
                .addHeader("X-Runway-Version", "2024-11-06")
                .addHeader("Content-Type", "application/json")
                .build()
            // Sends the rebuilt request rather than the original, so the added headers reach the
            // server.
            chain.proceed(request)
        }
        .build()

    val service: RunwayApi = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(RunwayApi::class.java)
}
