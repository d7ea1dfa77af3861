/*
 * Declares the backend's HTTP endpoints as a Retrofit service. It covers one-time-code login, AI
 * chat, image, video and audio generation with job-status lookups, users, payments, push tokens,
 * chat history and a temporary file transfer. Every call is a suspend function returning Response,
 * so non-2xx statuses arrive as data rather than exceptions, and the caller must check
 * isSuccessful before using body(). Paths have no leading slash and resolve against the base URL
 * the Retrofit instance is built with.
 */
package com.example.vidly.core.network

import com.example.vidly.core.api.VidlyAudioRequest
import com.example.vidly.core.api.VidlyImageRequest
import com.example.vidly.core.api.VidlyVideoRequest
import com.example.vidly.core.network.model.AuthResponse
import com.example.vidly.core.network.model.CreateConversationRequest
import com.example.vidly.core.network.model.CreateConversationResponse
import com.example.vidly.core.network.model.CreatePaymentRequest
import com.example.vidly.core.network.model.CreatePaymentResponse
import com.example.vidly.core.network.model.FileDownloadedAckRequest
import com.example.vidly.core.network.model.FileDownloadedAckResponse
import com.example.vidly.core.network.model.MessageResponse
import com.example.vidly.core.network.model.RegisterFcmTokenRequest
import com.example.vidly.core.network.model.SendMessageRequest
import com.example.vidly.core.network.model.SendOtpRequest
import com.example.vidly.core.network.model.SendOtpResponse
import com.example.vidly.core.network.model.TempFileUploadResponse
import com.example.vidly.core.network.model.User
import com.example.vidly.core.network.model.VeoRequest
import com.example.vidly.core.network.model.VeoResponse
import com.example.vidly.core.network.model.VerifyOtpRequest
import com.example.vidly.core.network.model.VidlyAiRequest
import com.example.vidly.core.network.model.VidlyAiResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface VidlyApi {

    /**
     * Starts login by asking the server to send a one-time code; no Authorization header is taken.
     */
    @POST("auth/send-otp")
    suspend fun sendOtp(@Body request: SendOtpRequest): Response<SendOtpResponse>

    /**
     * Exchanges the code for an AuthResponse that carries the access and refresh tokens.
     */
    @POST("auth/verify-otp")
    suspend fun verifyOtp(@Body request: VerifyOtpRequest): Response<AuthResponse>

    /**
     * Three methods post to chat/ai and differ only in how they decode the reply: this one sends a
     * free-form string map and returns the raw body for the caller to parse.
     */
    @POST("chat/ai")
    suspend fun chatAi(@Header("Authorization") token: String?, @Body request: Map<String, String>): Response<ResponseBody>

    /**
     * Same endpoint as chatAi, but the converter decodes the reply into VidlyAiResponse; no
     * Authorization parameter is declared.
     */
    @POST("chat/ai")
    suspend fun getAiAssistantResponse(@Body request: VidlyAiRequest): Response<VidlyAiResponse>
    
    @Streaming
    @POST("chat/ai")
    suspend fun getAiAssistantStream(@Body request: VidlyAiRequest): Response<ResponseBody>

    @GET("users")
    suspend fun getUsers(): Response<List<User>>

    /**
     * Retrofit skips null header values, so a null token sends the request without an
     * Authorization header.
     */
    @GET("users/{id}")
    suspend fun getUserById(@Header("Authorization") token: String?, @Path("id") id: String): Response<User>

    @POST("api/chat/messages")
    suspend fun sendMessage(@Body request: SendMessageRequest): Response<MessageResponse>

    /**
     * When receiverId is null, Retrofit leaves the query parameter out of the URL.
     */
    @GET("chat/message/{conversationId}")
    suspend fun getChatHistory(
        @Header("Authorization") token: String?,
        @Path("conversationId") conversationId: String,
        @Query("receiverId") receiverId: String? = null
    ): Response<List<MessageResponse>>

    /**
     * The image generate and edit calls return raw bodies, which the caller decodes itself.
     */
    @POST("api/image/generate")
    suspend fun generateImage(@Header("Authorization") token: String?, @Body request: VidlyImageRequest): Response<ResponseBody>

    @POST("api/ai/image/edit")
    suspend fun editImage(@Header("Authorization") token: String?, @Body request: VidlyImageRequest): Response<ResponseBody>
    
    /**
     * Takes the same request type as generateImage and posts it to a different path.
     */
    @POST("api/v1/ai/image")
    suspend fun generateImageV1(@Header("Authorization") token: String?, @Body request: VidlyImageRequest): Response<ResponseBody>
    
    @POST("api/ai/image")
    suspend fun generateImageLegacy(@Header("Authorization") token: String?, @Body request: VidlyImageRequest): Response<ResponseBody>
    
    /**
     * Looks up an image job by jobId under the api/ai path, while getImageJobStatus uses the
     * generation path; both return the body raw.
     */
    @GET("api/ai/image/jobs/{jobId}")
    suspend fun getImageJobStatusLegacy(@Header("Authorization") token: String?, @Path("jobId") jobId: String): Response<ResponseBody>
    
    @GET("api/generation/{jobId}")
    suspend fun getImageJobStatus(@Header("Authorization") token: String?, @Path("jobId") jobId: String): Response<ResponseBody>

    /**
     * generateVideoVidly and generateImageToVideo both send VidlyVideoRequest and return raw
     * bodies.
     */
    @POST("api/ai/video")
    suspend fun generateVideoVidly(@Header("Authorization") token: String?, @Body request: VidlyVideoRequest): Response<ResponseBody>

    /**
     * Unlike the other video calls, this one decodes into VeoResponse and declares no
     * Authorization parameter.
     */
    @POST("api/ai/video/veo")
    suspend fun generateVideo(@Body request: VeoRequest): Response<VeoResponse>

    // --- ساخت ویدیو از روی تصویر ---
    @POST("api/ai/video/image-to-video")
    suspend fun generateImageToVideo(@Header("Authorization") token: String?, @Body request: VidlyVideoRequest): Response<ResponseBody>
    
    /**
     * Fetches a video job's status by jobId and returns the body raw.
     */
    @GET("api/ai/video/jobs/{jobId}")
    suspend fun getVideoJobStatus(@Header("Authorization") token: String?, @Path("jobId") jobId: String): Response<ResponseBody>

    @POST("api/audio/generate")
    suspend fun generateAudio(@Header("Authorization") token: String?, @Body request: VidlyAudioRequest): Response<ResponseBody>

    /**
     * Shares VidlyAudioRequest with generateAudio; only the path differs.
     */
    @POST("api/music/generate")
    suspend fun generateMusic(@Header("Authorization") token: String?, @Body request: VidlyAudioRequest): Response<ResponseBody>

    /**
     * Sends the whole User object as the PUT body; no Authorization parameter is declared.
     */
    @PUT("users/{id}")
    suspend fun updateUser(
        @Path("id") id: String,
        @Body request: User
    ): Response<User>
    
    /**
     * Requests a payment, and the reply decodes into CreatePaymentResponse.
     */
    @POST("wallet/payment/create")
    suspend fun createPaymentUrl(
        @Header("Authorization") token: String?,
        @Body request: CreatePaymentRequest
    ): Response<CreatePaymentResponse>

    /**
     * Registers the device push token; the reply body comes back raw.
     */
    @POST("users/fcm-token")
    suspend fun registerFcmToken(
        @Header("Authorization") token: String?,
        @Body request: RegisterFcmTokenRequest
    ): Response<okhttp3.ResponseBody>

    // --- انتقال فایل موقت ---
    @Multipart
    @POST("chat/upload-temp-file")
    suspend fun uploadTempFile(
        @Header("Authorization") token: String?,
        @Part file: MultipartBody.Part,
        @Part("receiverId") receiverId: RequestBody,
        @Part("conversationId") conversationId: RequestBody
    ): Response<TempFileUploadResponse>

    /**
     * Streams the download so a large file is not held in memory; the caller must close the body
     * when done.
     */
    @Streaming
    @GET("chat/download-temp-file/{transferId}")
    suspend fun downloadTempFile(
        @Header("Authorization") token: String?,
        @Path("transferId") transferId: String
    ): Response<ResponseBody>

    /**
     * Acknowledges to the server that a temporary file was downloaded, identified through the
     * request object.
     */
    @POST("chat/file-downloaded-ack")
    suspend fun sendFileDownloadedAck(
        @Header("Authorization") token: String?,
        @Body request: FileDownloadedAckRequest
    ): Response<FileDownloadedAckResponse>

    /**
     * Creates a conversation, and the reply decodes into CreateConversationResponse.
     */
    @POST("chat/conversation")
    suspend fun createConversation(
        @Header("Authorization") token: String?,
        @Body request: CreateConversationRequest
    ): Response<CreateConversationResponse>
}
