package com.example.vidly.ui.dashboard.music

import com.example.vidly.core.network.NetworkConfig
import com.example.vidly.core.network.RetrofitProvider
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The audio tools' generate call on the backend's music endpoint. The reply is JSON with the
 * audio's "url" (or "data.url"); a non-2xx answer throws retrofit2.HttpException.
 */
interface AudioToolsApi {
    @POST("api/music/generate")
    suspend fun generateMusic(
        @Header("X-Api-Key") apiKey: String,
        @Query("model") modelId: String,
        @Body request: AudioRequest
    ): ResponseBody
}

/** A Retrofit client on NetworkConfig.BASE_URL, signed in the same way as RetrofitProvider's. */
object ApiClient {
    val api: AudioToolsApi by lazy {
        Retrofit.Builder()
            .baseUrl(NetworkConfig.BASE_URL)
            .client(RetrofitProvider.client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AudioToolsApi::class.java)
    }
}
