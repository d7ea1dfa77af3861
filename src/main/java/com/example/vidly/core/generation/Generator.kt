/*
 * Contract for a suspending generator that turns one GenerationRequest into one GenerationResult.
 */
package com.example.vidly.core.generation

import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.model.GenerationResult

interface Generator {

    suspend fun generate(

        request: GenerationRequest

    ): GenerationResult
}
