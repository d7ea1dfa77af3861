/*
 * Takes a generation request, prints it and returns a new job marked PROCESSING with no result
 * URL. No network call is made here.
 */
package com.example.vidly.core.generation

import com.example.vidly.core.model.GenerationJob
import com.example.vidly.core.model.GenerationRequest

class ArvanApiClient {

    suspend fun sendGenerationRequest(

        request: GenerationRequest

    ): GenerationJob {

        println("ARVAN REQUEST = $request")

        // The job id carries the current millisecond, so two calls in the same millisecond get the
        // same id.
        return GenerationJob(

            jobId = "TEST_JOB_${System.currentTimeMillis()}",

            status = "PROCESSING",

            resultUrl = null

        )

    }

}
