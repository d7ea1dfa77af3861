package com.example.vidly.core.network.model

// Models for Veo video generation
data class VeoRequest(
    val instances: List<VeoInstance>,
    val parameters: VeoParameters
)
