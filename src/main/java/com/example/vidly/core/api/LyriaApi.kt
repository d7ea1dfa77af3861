/*
 * Declares one Retrofit POST that sends a GeminiMusicRequest and returns the raw Response holding
 * a LyriaResponse.
 */
package com.example.vidly.core.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface LyriaApi {
    @POST("v1beta/models/lyria-3-clip-preview:generateContent")
    suspend fun generateMusic(@Body request: GeminiMusicRequest): Response<LyriaResponse>
}
