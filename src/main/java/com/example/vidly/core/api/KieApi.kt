package com.example.vidly.core.api

import com.google.gson.JsonParser
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The task API (KieApiConfig.BASE_URL): start a job, then read its record until it ends. */
interface KieApi {
    @POST("api/v1/jobs/createTask")
    suspend fun createTask(
        @Header("Authorization") authorization: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): KieTaskResponse

    @GET("api/v1/jobs/recordInfo")
    suspend fun recordInfo(
        @Header("Authorization") authorization: String,
        @Query("taskId") taskId: String
    ): KieTaskResponse
}

data class KieTaskResponse(
    val code: Int = 0,
    val msg: String? = null,
    val data: KieTaskData? = null
)

/** A task's record: state is waiting, generating, success or fail; resultJson holds resultUrls. */
data class KieTaskData(
    val taskId: String? = null,
    val state: String? = null,
    val resultJson: String? = null,
    val failMsg: String? = null
) {
    /** The first of resultJson's resultUrls, or null when there is none. */
    fun getExtractedVideoUrl(): String? = runCatching {
        JsonParser.parseString(resultJson).asJsonObject.getAsJsonArray("resultUrls")[0].asString
    }.getOrNull()
}
