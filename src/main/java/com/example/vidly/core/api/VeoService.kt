package com.example.vidly.core.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Wrapped in Response so error codes return without throwing, leaving the body null.
 */
interface VeoService {
    // Model path without a leading slash, resolved against the base URL
    @POST("v1beta/models/veo-3.1-generate-preview:predictLongRunning")
    suspend fun generateVideo(@Body request: VeoRequest): Response<VeoResponse>
}
