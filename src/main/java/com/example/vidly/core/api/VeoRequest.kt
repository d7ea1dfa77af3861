/*
 * Veo request body that pairs prompt instances with settings defaulting to VeoParameters().
 */
package com.example.vidly.core.api

data class VeoRequest(
    val instances: List<VeoInstance>,
    val parameters: VeoParameters = VeoParameters()
)
