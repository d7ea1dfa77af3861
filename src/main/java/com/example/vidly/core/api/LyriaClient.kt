/*
 * Builds the single Retrofit service for the music endpoint against Google's generative language
 * host.
 */
package com.example.vidly.core.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object LyriaClient {

    private const val BASE_URL = "https://generativelanguage.googleapis.com/"

    /**
     * Created once, on first access to LyriaClient; every call passes through LyriaInterceptor,
     * and Gson converts request and response bodies to and from JSON.
     */
    val service: LyriaApi = run {
        val client = OkHttpClient.Builder()
            .addInterceptor(LyriaInterceptor())
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        retrofit.create(LyriaApi::class.java)
    }
}
