/*
 * Exposes one Retrofit VeoService, built when the object is first used, whose OkHttp client passes
 * every request through AuthInterceptor and whose bodies are converted with Gson.
 */
package com.example.vidly.core.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object VeoRetrofitClient {
    /**
     * The trailing slash makes relative endpoint paths append to this host rather than replace its
     * path.
     */
    private const val BASE_URL = "https://generativelanguage.googleapis.com/"

    val service: VeoService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(
            okhttp3.OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor())
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(VeoService::class.java)
}
