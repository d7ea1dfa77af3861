package com.example.vidly.core.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client of the backend (NetworkConfig.BASE_URL). A call that sends no
 * Authorization header of its own gets "Bearer <token>" from the token provider, when it has one.
 */
object RetrofitProvider {

    private var authTokenProvider: () -> String? = { null }

    fun setAuthTokenProvider(provider: () -> String?) {
        authTokenProvider = provider
    }

    internal val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val token = authTokenProvider()
            if (request.header("Authorization") == null && !token.isNullOrBlank()) {
                chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
            } else {
                chain.proceed(request)
            }
        }
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    val service: VidlyApi by lazy {
        Retrofit.Builder()
            .baseUrl(NetworkConfig.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(VidlyApi::class.java)
    }
}
