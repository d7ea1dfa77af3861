/*
 * Declares a Retrofit POST that sends a RunwayRequest for text-to-video and returns the raw
 * Response.
 */
package com.example.vidly.core.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface RunwayApi {
    @POST("v1/text_to_video")
    suspend fun generateVideo(
        @Body request: RunwayRequest
    ): Response<RunwayResponse>
}
