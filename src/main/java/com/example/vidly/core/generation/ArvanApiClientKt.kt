/*
 * Status lookup that only logs the job id and echoes it back as still PROCESSING, always without a
 * result URL.
 */
@file:JvmName("ArvanApiClientKt")

package com.example.vidly.core.generation

import com.example.vidly.core.model.GenerationJob

// HÀM CHECK STATUS JOB

suspend fun checkGenerationStatus(

    jobId: String

): GenerationJob {

    println("CHECK JOB STATUS = $jobId")

    return GenerationJob(

        jobId = jobId,

        status = "PROCESSING",

        resultUrl = null

    )

}
