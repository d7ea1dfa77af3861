package com.example.vidly.core.generation

import com.example.vidly.core.network.NetworkConfig

/**
 * The task API behind video edit (a Kie.ai-style video service, core.api.KieApi): its two Omni
 * models, its address (the NetworkConfig setting) and the account key it is called with.
 */
object KieApiConfig {
    const val OMNI_V2V = "omni/video-to-video"
    const val OMNI_T2V = "omni/text-to-video"
    const val API_KEY = "YOUR_KIE_API_KEY"

    val BASE_URL: String get() = NetworkConfig.KIE_BASE_URL
}
